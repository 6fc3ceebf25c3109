/*
 * Checks that a peer which accepts, waits half a second and closes gives OnConnected, then
 * OnDisconnected.
 */
package ir.pridatia.gprotocol;

import static org.junit.Assert.*;

import org.junit.Test;

public class DisconnectTest {
    @Test
    public void peerClosingGivesOnDisconnected() throws Exception {
        Peer peer = new Peer(socket -> Thread.sleep(500));
        assertEquals("connected", peer.next(8));
        assertEquals("disconnected", peer.next(8));
    }
}
