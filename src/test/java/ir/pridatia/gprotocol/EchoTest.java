/*
 * Checks, against an echoing peer, that once receiving starts, a reliable send of non-ASCII text
 * and an unreliable send each come back through OnData tagged with their own channel.
 */
package ir.pridatia.gprotocol;

import static org.junit.Assert.*;

import org.junit.Test;

public class EchoTest {
    @Test
    public void sendsComeBackOnTheirChannels() throws Exception {
        Peer peer = new Peer(Peer::echo);
        assertEquals("connected", peer.next(8));
        GProtocolLoader.StartReceiving();
        GProtocolLoader.SendReliable("سلام");
        assertEquals("ChannelReliable سلام", peer.next(8));
        GProtocolLoader.SendUnReliable("hi");
        assertEquals("ChannelUnreliable hi", peer.next(8));
    }
}
