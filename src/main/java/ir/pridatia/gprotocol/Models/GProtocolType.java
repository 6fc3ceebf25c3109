package ir.pridatia.gprotocol.Models;

/**
 * Channel kinds, chosen by the ordinal in each native result.
 */
public enum GProtocolType {
    ChannelUnreliable, ChannelUnreliableOrdered, ChannelReliable, ChannelReliableOrdered
}
