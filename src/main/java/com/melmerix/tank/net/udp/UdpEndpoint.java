package com.melmerix.tank.net.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public abstract class UdpEndpoint implements UdpCallback {
    protected DatagramSocket sendSocket;
    protected DatagramSocket receiveSocket;
    protected DatagramPacket broadcastPacket;
    protected DatagramPacket receivePacket;
    protected byte[] payload;
    protected byte[] receiveBuffer = new byte[1024];

    /**
     * Where the room record is broadcast: the system property "tank.udp.broadcast", by default
     * the limited broadcast address. A run on one machine points it at a loopback address.
     */
    public static String broadcastAddress() {
        return System.getProperty("tank.udp.broadcast", "255.255.255.255");
    }

    @Override public void onHeartbeat(String ip, String data) {}
    @Override public void onDisconnect(String ip, String data, int reason) {}
    @Override public void onConnected(String ip, String data) {}
    @Override public void onData(String ip, String data) {}
    @Override public void onAck(String ip, String data) {}

    protected abstract void startStaleCheck();
}
