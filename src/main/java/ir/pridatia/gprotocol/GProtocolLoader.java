/*
 * Loads a native library through JNA and drives it from Java. Init passes a "host:port" address to
 * the native run function, then starts three threads; each calls one native method and, once it
 * returns, fires the matching listener callback. StartReceiving adds a loop that forwards each
 * handleClientPacket result to OnData. All methods share the static handle and thread fields,
 * which StopReceiving disposes, interrupts and nulls.
 */
package ir.pridatia.gprotocol;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import ir.pridatia.gprotocol.Models.GProtocolListener;
import ir.pridatia.gprotocol.Models.GProtocolType;
import ir.pridatia.gprotocol.Utils.NativeUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class GProtocolLoader {
    /**
     * Null if loading threw IOException, or after StopReceiving has disposed it.
     */
    private static GProtocol gProtocol;

    static {
        try {
            // An IOException is only printed, so later calls run with a null handle.
            gProtocol = NativeUtils.loadLibraryFromJar("/native/libGProtocol.so");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static GProtocolListener listener;
    private static Thread startThread, disconnectedThread, timeoutThread, handleClientPacketThread;

    public static void Init(String host, int port, GProtocolListener _listener) throws Exception {
        try {
            listener = _listener;
            GProtocol.GoString v = new GProtocol.GoString();
            // For host "localhost" and port 7777 this gives "localhost:7777", and n is its char
            // count, 14.
            String addr = host + ":" + port;
            v.p = addr;
            v.n = addr.length();
            gProtocol.run(v);

            // The boolean from serverConnect is ignored, so OnConnected fires whenever the call
            // returns.
            startThread = new Thread(() -> {
                gProtocol.serverConnect();
                listener.OnConnected();
            });
            startThread.setPriority(Thread.MAX_PRIORITY);
            startThread.start();


            disconnectedThread = new Thread(() -> {
                gProtocol.serverDisconnect();
                listener.OnDisconnected();
                // Both disconnect and timeout end in StopReceiving, which tears down the handle
                // and every thread.
                StopReceiving();
            });
            disconnectedThread.setPriority(Thread.MAX_PRIORITY);
            disconnectedThread.start();


            timeoutThread = new Thread(() -> {
                gProtocol.serverTimeout();
                listener.OnTimeout();
                StopReceiving();
            });
            timeoutThread.setPriority(Thread.MAX_PRIORITY);
            timeoutThread.start();

        } catch (Exception e) {
            // Any failure is rethrown with the original exception as its cause, including one from
            // a null handle after a failed load.
            throw new Exception(e);
        }
    }

    /**
     * Init must run first, since this loop reads the listener that Init sets.
     */
    public static void StartReceiving() {
        handleClientPacketThread = new Thread(() -> {
            while (true) {
                GProtocol.Result rp = gProtocol.handleClientPacket();
                // r1 picks the enum constant by ordinal, so 2 gives ChannelReliable; a value
                // outside 0 to 3 throws and ends this thread.
                listener.OnData(rp.r0, GProtocolType.values()[rp.r1]);
            }
        });
        handleClientPacketThread.setPriority(Thread.MAX_PRIORITY);
        handleClientPacketThread.start();
    }

    /**
     * Disposes the native handle before interrupting the threads. Nulling each field makes a
     * repeat call do nothing, and any exception is swallowed.
     */
    public static void StopReceiving() {
        try {
            if (gProtocol != null) {
                gProtocol.dispose();
                gProtocol = null;
            }

            if (startThread != null) {
                startThread.interrupt();
                startThread = null;
            }
            if (disconnectedThread != null) {
                disconnectedThread.interrupt();
                disconnectedThread = null;
            }
            if (timeoutThread != null) {
                timeoutThread.interrupt();
                timeoutThread = null;
            }
            if (handleClientPacketThread != null) {
                handleClientPacketThread.interrupt();
                handleClientPacketThread = null;
            }
        } catch (Exception e) {
        }
    }

    public static void SendReliable(String data) {
        // This does nothing before a successful load or after StopReceiving.
        // The field is read once, as StopReceiving may null it meanwhile.
        GProtocol protocol = gProtocol;
        if (protocol != null) {
            GProtocol.GoString v = new GProtocol.GoString();
            v.p = data;
            // toByteArray appends a NUL terminator, so "abc" yields four bytes and n is 3; n
            // counts encoded bytes, not chars.
            v.n = Native.toByteArray(data).length - 1;
            protocol.sendReliable(v);
        }
    }

    public static void SendUnReliable(String data) {
        GProtocol protocol = gProtocol;
        if (protocol != null) {
            GProtocol.GoString v = new GProtocol.GoString();
            v.p = data;
            v.n = Native.toByteArray(data).length - 1;
            protocol.sendUnReliable(v);
        }
    }

    public interface GProtocol extends Library {
        void run(GoString p0);

        void dispose();

        boolean serverConnect();

        boolean serverDisconnect();

        boolean serverTimeout();

        Result handleClientPacket();

        void sendReliable(GoString p0);

        void sendUnReliable(GoString p0);

        /**
         * Passed by value, and the field order p then n fixes the native layout, with p sent as a
         * C string pointer.
         */
        class GoString extends Structure implements Structure.ByValue {
            public String p;
            public long n;

            @Override
            protected List getFieldOrder() {
                return Arrays.asList("p", "n");
            }
        }

        class GoSlice extends Structure implements Structure.ByValue {
            public Pointer data;
            public long len;
            public long cap;

            @Override
            protected List getFieldOrder() {
                return Arrays.asList("data", "len", "cap");
            }
        }

        /**
         * Returned by value from handleClientPacket: r0 is the text handed to OnData and r1 the
         * channel ordinal.
         */
        class Result extends Structure implements Structure.ByValue {
            public String r0;
            public byte r1;

            @Override
            protected List getFieldOrder() {
                return Arrays.asList("r0", "r1");
            }
        }

    }
}
