/*
 * Checks that after StopReceiving, sends on both channels cause no callback for two seconds, and
 * that a later Init pointed at port 1 throws.
 */
package ir.pridatia.gprotocol;

import static org.junit.Assert.*;

import org.junit.Test;

public class StopTest {
    @Test
    public void stopEndsSendsAndInit() throws Exception {
        Peer peer = new Peer(Peer::echo);
        assertEquals("connected", peer.next(8));
        GProtocolLoader.StartReceiving();
        GProtocolLoader.StopReceiving();
        GProtocolLoader.SendReliable("after stop");
        GProtocolLoader.SendUnReliable("after stop");
        assertNull(peer.next(2));
        assertThrows(Exception.class, () -> GProtocolLoader.Init("127.0.0.1", 1, peer));
    }
}
