/*
 * Test helper with two roles. It is a loopback server that accepts one connection and hands the
 * socket to a Behaviour on its own thread. It is also the listener, turning each callback into a
 * string on a queue that tests read in order with next.
 */
package ir.pridatia.gprotocol;

import ir.pridatia.gprotocol.Models.GProtocolListener;
import ir.pridatia.gprotocol.Models.GProtocolType;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Inits GProtocolLoader against a peer on 127.0.0.1 that takes one connection; records the listener's calls. */
class Peer implements GProtocolListener {
    interface Behaviour {
        void with(Socket socket) throws Exception;
    }

    final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
    /**
     * Port 0 picks a free port and the backlog is 1; the constructor passes that port to Init.
     */
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());

    Peer(Behaviour behaviour) throws Exception {
        // Accepting on another thread lets the constructor go on to Init; exceptions from the
        // behaviour or the socket close are dropped.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                behaviour.with(socket);
            } catch (Exception e) {
            }
        }).start();
        GProtocolLoader.Init("127.0.0.1", server.getLocalPort(), this);
    }

    static void echo(Socket socket) throws Exception {
        // Copies everything read back to the sender until the client side closes the stream.
        socket.getInputStream().transferTo(socket.getOutputStream());
    }

    String next(int seconds) throws InterruptedException {
        // Returns null when no callback arrives within the given seconds.
        return calls.poll(seconds, TimeUnit.SECONDS);
    }

    public void OnConnected() { calls.add("connected"); }

    public void OnDisconnected() { calls.add("disconnected"); }

    public void OnTimeout() { calls.add("timeout"); }

    public void OnData(String data, GProtocolType type) { calls.add(type + " " + data); }
}
