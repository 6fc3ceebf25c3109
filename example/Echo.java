/*
 * Command-line client that connects through GProtocolLoader to the host and port given as the
 * first two arguments and prints every listener callback. It starts receiving, then sends each
 * line read from standard input on both the reliable and the unreliable channel.
 */
import ir.pridatia.gprotocol.GProtocolLoader;
import ir.pridatia.gprotocol.Models.GProtocolListener;
import ir.pridatia.gprotocol.Models.GProtocolType;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Sends each line of standard input to host:port reliably and unreliably, and prints every callback. */
public class Echo {
    public static void main(String[] args) throws Exception {
        GProtocolLoader.Init(args[0], Integer.parseInt(args[1]), new GProtocolListener() {
            public void OnConnected() { System.out.println("connected"); }

            public void OnDisconnected() { System.out.println("disconnected"); }

            public void OnTimeout() { System.out.println("timeout"); }

            public void OnData(String data, GProtocolType type) { System.out.println(type + ": " + data); }
        });
        GProtocolLoader.StartReceiving();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            GProtocolLoader.SendReliable(line);
            GProtocolLoader.SendUnReliable(line);
        }
        // Waits one second after input ends, before StopReceiving, so callbacks for the last lines
        // can still print.
        Thread.sleep(1000);
        GProtocolLoader.StopReceiving();
        System.exit(0);
    }
}
