/*
 * Checks that a peer which accepts but stays silent for ten seconds gives OnConnected, then
 * OnTimeout within eight seconds.
 */
package ir.pridatia.gprotocol;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeoutTest {
    @Test
    public void silentPeerGivesOnTimeout() throws Exception {
        Peer peer = new Peer(socket -> Thread.sleep(10000));
        assertEquals("connected", peer.next(8));
        assertEquals("timeout", peer.next(8));
    }
}
