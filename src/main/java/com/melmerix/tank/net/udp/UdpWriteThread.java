/*
 * Runs a thread that loops over the shared peer map, sending at most one queued message per
 * non-BLE peer per round through a single UDP socket until stopWriting is called. Server-side and
 * client-side peers take the same send path, and sendTo is also called directly by the peer
 * manager to send acknowledgements.
 */
package com.melmerix.tank.net.udp;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.DataPacket;
import com.melmerix.tank.data.WriteState;
import com.melmerix.tank.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class UdpWriteThread extends Thread {
    private Map<String, BlePeer> peers;
    private DatagramSocket socket;
    private DatagramPacket packet;

    private volatile WriteState state;


    /**
     * Static, so setDelay changes the pause for every instance.
     */
    private static int delay = 10;
    UdpWriteThread(DatagramSocket socket, DatagramPacket packet, Map<String, BlePeer> peers) {
        this.socket = socket;
        this.packet = packet;
        this.peers = peers;
    }

    public void setDelay(int delay) {
        UdpWriteThread.delay = delay;
    }

    public void startWriting() {
        state = WriteState.WRITTING_START;
    }

    public void stopWriting() {
        state = WriteState.WRITTING_STOP;
    }

    @Override
    public void run() {
        // The flag is volatile, so a stop from another thread is seen by the next loop check; a
        // round already running finishes first.
        while(state != WriteState.WRITTING_STOP) {
            writeRound();
        }
    }

    private void writeRound() {
        try {
            String key;
            BlePeer peer;
            // An empty map sleeps 80 ms so the loop does not spin.
            if(peers.size() == 0) {
                sleep(80);
                return;
            }
            for(Map.Entry<String, BlePeer> entry: peers.entrySet()) {
                key = entry.getKey();
                peer = entry.getValue();

                // Peers with connectType 0 are never written here.
                if(peer.connectType == 0) {
                    continue;
                }

                if(peer.connectedAs.equals("server")) {
                    writeServer(key, peer);
                } else if(peer.connectedAs.equals("client")) {
                    writeClient(key, peer);
                } else {
                    Logger.logInfo("this device not in peer map, maybe offline");
                }
            }
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void writeServer(String address, BlePeer peer) {
        DataPacket msg;
        try {
            if(!peer.getMessageQueue().isEmpty()) {
                msg = peer.peekMessage();
                if (msg == null) {
                    Logger.logInfo("msg is null");
                    return;
                }

                sendTo(address, msg.getData());
                // Index-1 messages are sent once and removed, while any other message stays at the
                // head and is resent each round until something else removes it.
                if(msg.getIndex() == 1) {
                    peer.removeMessage(msg);
                }
                // Each peer costs at least one delay, so with the default of 10 ms and three peers
                // a round takes about 30 ms.
                sleep(delay);
            } else {
                sleep(delay);
            }
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void writeClient(String address, BlePeer peer) {
        DataPacket msg;
        try {
            if(!peer.getMessageQueue().isEmpty()) {
                msg = peer.peekMessage();
                if (msg == null) {
                    Logger.logInfo("msg is null");
                    return;
                }

                sendTo(address, msg.getData());
                if(msg.getIndex() == 1) {
                    peer.removeMessage(msg);
                }
                sleep(delay);
            } else {
                sleep(delay);
            }
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Synchronized because the one packet object is changed here by both this thread and the
     * manager's callbacks; without the lock, address and data from two calls could mix.
     */
    public synchronized void sendTo(String address, byte[] buffer) {
        try {
            // When not on Wi-Fi, the message is dropped with no error and no retry.
            if(! TankApplication.getInstance().onWifi) {
                return;
            }
            InetAddress inetAddress = InetAddress.getByName(address);

            // Only address, data and length change, so the port set when the packet was built is
            // used for every send.
            packet.setAddress(inetAddress);
            packet.setData(buffer);
            packet.setLength(buffer.length);
            socket.send(packet);

            // Skips logging for the broadcast address so the 200 ms broadcast does not flood the
            // log.
            if(!address.equals(UdpEndpoint.broadcastAddress())) {
                Logger.logInfo("thread Name:" + getName() +" address:"+address+" data:" + new String(packet.getData()));
            }

        } catch (UnknownHostException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
