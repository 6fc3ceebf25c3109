/*
 * Callbacks the loader invokes for connection events and received data.
 */
package ir.pridatia.gprotocol.Models;

public interface GProtocolListener {
    void OnConnected();

    void OnDisconnected();

    void OnTimeout();

    void OnData(String data, GProtocolType type);
}
