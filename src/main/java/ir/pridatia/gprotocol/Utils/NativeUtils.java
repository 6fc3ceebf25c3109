/*
 * Makes a native library packed inside the jar usable: it copies the resource to a temporary file,
 * then has JNA load that file as the GProtocol interface, because JNA opens libraries by file
 * path.
 */
package ir.pridatia.gprotocol.Utils;

import com.sun.jna.Native;

import ir.pridatia.gprotocol.GProtocolLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class NativeUtils {
    /**
     * Copies the jar resource at path to a temporary file and loads that file as the native library.
     */
    public static GProtocolLoader.GProtocol loadLibraryFromJar(String path) throws IOException {
        try (InputStream in = NativeUtils.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new FileNotFoundException(path + " is not in the jar");
            }
            // The resource's file name becomes the temp name's suffix, so its extension is kept;
            // the file is removed when the JVM exits.
            File file = File.createTempFile("native", new File(path).getName());
            file.deleteOnExit();
            // REPLACE_EXISTING is required because createTempFile has already created the empty
            // file.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Native.load(file.getAbsolutePath(), GProtocolLoader.GProtocol.class);
        }
    }
}
