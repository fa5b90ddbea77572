/*
 * Receivers of parsed UDP messages, one method per message kind, each given the sender's address.
 */
package com.melmerix.tank.net.udp;

public interface UdpCallback {
    void onHeartbeat(String ip, String data);
    void onDisconnect(String ip, String data, int reason);
    void onConnected(String ip, String data);
    void onData(String ip, String data);
    void onAck(String ip, String data);
}
