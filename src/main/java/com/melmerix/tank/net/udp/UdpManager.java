/*
 * Runs the UDP side of a LAN game: it scans for server broadcasts, tracks each peer's send and
 * receive sequence tags, and keeps links alive. One shared instance owns two sockets, a scan timer
 * task that passes found addresses to the ConnectionListener, and the callbacks a UdpReceiver
 * invokes per message type. A connect reply with a matching tag starts the 500 ms heartbeat and
 * 2000 ms stale-check timers. The stale check reports silent peers through onDisconnect. Some
 * disconnect reasons call shutdown, which closes the sockets and clears the singleton so the next
 * getInstance builds a new manager.
 */
package com.melmerix.tank.net.udp;

import android.content.Context;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.ConnectionListener;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.skill.PacketBuilder;
import com.melmerix.tank.skill.TankServerLogic;
import com.melmerix.tank.util.DeviceIdentity;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class UdpManager extends UdpEndpoint {

    /**
     * True while a scan task is active. startScan refuses to start a second one, and the scan loop
     * exits once this turns false.
     */
    private boolean scanning;
    /**
     * Set when a connect reply's tag matches the peer's sendTag, and while set further connect
     * replies are ignored. It is cleared by every handled onDisconnect and by resetState.
     */
    private boolean connected;
    /**
     * Keeps the heartbeat and stale timers from starting twice. Only resetState clears it, not
     * onDisconnect, so a reconnect after a plain disconnect does not restart the timers.
     */
    private boolean timersStarted;

    private Timer scanTimer;
    private Timer connectTimer;
    private Timer waitTimer;
    private Timer staleTimer;
    private Timer heartbeatTimer;
    TimerTask staleTask;
    TimerTask heartbeatTask;

    /**
     * Every source address heard during a scan, stored as both key and value; cleared by
     * resetState.
     */
    private Map<String, String> seenAddresses;
    private ConnectionListener listener;

    /**
     * Peers keyed by IP address as passed to getInstance. The handlers treat a missing key and a
     * null value alike as an unknown peer.
     */
    public Map<String, BlePeer> peers;
    private TankServerLogic dataListener;

    /**
     * Cleared by shutdown so that the next getInstance call builds a fresh manager with new
     * sockets.
     */
    public static UdpManager instance;

    /**
     * Address of the most recent packet heard during a scan, overwritten by each one.
     */
    public String remoteAddress;
    private String targetAddress;
    private Context context;
    private UdpWriteThread writer;
    private UdpReceiver receiver;

    /**
     * Only the first call's arguments are used. Later calls return the existing instance and
     * ignore theirs until shutdown clears it.
     */
    public static synchronized UdpManager getInstance(Context ctx, ConnectionListener listener, Map<String, BlePeer> peers, TankServerLogic dataListener) {
        if (instance == null) {
            instance = new UdpManager(ctx, listener, peers, dataListener);
        }
        return instance;
    }

    private UdpManager(Context ctx, ConnectionListener listener, Map<String, BlePeer> peers, TankServerLogic dataListener) {
        // Any failure here is only printed, so the object can be left half built, with later
        // fields such as dataListener still null.
        try {
            this.context = ctx;
            this.listener = listener;
            this.seenAddresses = new HashMap<>();
            this.peers = peers;

            // The sockets are created unbound so that reuse and broadcast can be set before bind.
            // The sender sits on port 8864 and the receiver on 8863.
            sendSocket = new DatagramSocket(null);
            sendSocket.setReuseAddress(true);
            sendSocket.setBroadcast(true);
            sendSocket.bind(new InetSocketAddress(8864));

            receiveSocket = new DatagramSocket(null);
            receiveSocket.setReuseAddress(true);
            receiveSocket.setBroadcast(true);
            receiveSocket.bind(new InetSocketAddress(8863));

            // The device identity string is the payload of the broadcast packet, which is aimed at
            // broadcastAddress() on port 8864.
            String identity = DeviceIdentity.getIdentity(ctx);
            payload = identity.getBytes();
            InetAddress bcast = InetAddress.getByName(broadcastAddress());
            broadcastPacket = new DatagramPacket(payload, payload.length, bcast, 8864);
            receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);

            this.dataListener = dataListener;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Clears the flags and the seen addresses but leaves any timers running; shutdown cancels
     * those separately.
     */
    public void resetState() {
        scanning = false;
        connected = false;
        timersStarted = false;
        seenAddresses.clear();
    }

    public void stopWriter() {
        if (writer != null) {
            writer.stopWriting();
        }
        writer = null;
    }

    public void stopReceiver() {
        if (receiver != null) {
            receiver.stopReceiving();
        }
        receiver = null;
    }

    /**
     * Stops the scan, writer and receiver and cancels both periodic timers before closing the two
     * sockets. Clearing instance lets getInstance build a new manager afterwards.
     */
    public void shutdown() {
        stopScan();
        stopWriter();
        stopReceiver();
        resetState();
        if (heartbeatTimer != null) heartbeatTimer.cancel();
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        if (staleTimer != null) staleTimer.cancel();
        if (staleTask != null) {
            staleTask.cancel();
            staleTask = null;
        }
        sendSocket.close();
        receiveSocket.close();
        instance = null;
    }

    /**
     * Hands the code to the writer's setDelay and only logs when there is no writer. onConnected
     * passes 20.
     */
    public void sendCode( int code) {
        if (writer == null) {
            Logger.logInfo("netUDPWriteThread is null");
            return;
        }
        writer.setDelay(code);
    }

    /**
     * Listens on the receive socket inside a timer task. Every packet is reported through
     * onDeviceFound, repeats included.
     */
    public void startScan() {
        Logger.logInfo("scan servers on the same wifi");
        if (scanning) {
            Logger.logInfo("scanning udp server already running");
            return;
        }
        try {
            // Outside single-player mode, receive waits at most 3000 ms, so silence surfaces as a
            // timeout that counts toward the retry limit. In single mode this method sets no
            // timeout.
            if (TankApplication.getInstance().gameMode != GameMode.GAME_MODE_SINGLE) {
                receiveSocket.setSoTimeout(3000);
            }
        } catch (SocketException e) {
            ThrowableExtension.printStackTrace(e);
        }
        scanning = true;
        TimerTask scanTask = new TimerTask() {
            @Override
            public void run() {
                // A successful receive does not reset retries, so it counts all timeouts of this
                // scan. With no traffic at all, the task ends after 5 × 3000 ms = 15 s.
                int retries = 0;
                // listen for server broadcasts until stopped or five timeouts in a row
                do {
                    try {
                        receiveSocket.receive(receivePacket);
                        String data = new String(receivePacket.getData(), 0, receivePacket.getLength());
                        String address = receivePacket.getAddress().getHostAddress();
                        Logger.logInfo("address:" + address + " length:" + receivePacket.getLength() + " recieve:" + data + "data:" + receivePacket);
                        // Records each new sender once; a packet is still reported even when its
                        // address was seen before.
                        if (!seenAddresses.containsKey(address)) {
                            seenAddresses.put(address, address);
                        }
                        onDeviceFound(address, data);
                    } catch (SocketException e) {
                        Logger.logInfo("socket setting errror");
                        ThrowableExtension.printStackTrace(e);
                    } catch (InterruptedIOException e) {
                        retries++;
                        Logger.logInfo("time out, " + (5 - retries) + " more tries...");
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } while (scanning && retries < 5);
                // The loop ends with fewer than five timeouts only when stopScan cleared scanning,
                // and in that case no timeout is reported.
                if (retries >= 5) {
                    onScanTimeout();
                }
            }
        };
        // A leftover timer is cancelled before it is replaced. Cancelling does not interrupt a
        // task already running its receive loop.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        scanTimer = new Timer();
        scanTimer.schedule(scanTask, 0);
    }

    /**
     * Clearing scanning ends the scan loop once its current receive returns, because cancelling
     * the timer alone does not stop a task that is already running.
     */
    public void stopScan() {
        scanning = false;
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        Logger.logInfo("stopScanUDPServer");
    }

    /**
     * Because scanning is cleared first, the listener always receives false together with the code
     * 1.
     */
    public void onScanTimeout() {
        Logger.logInfo("scan server time out...");
        scanning = false;
        listener.onScanTimeout(scanning, 1);
    }

    public void onDeviceFound(String address, String data) {
        Logger.logInfo("find a device...");
        this.remoteAddress = address;
        this.listener.onPeerData(address, data);
    }

    @Override
    public void onHeartbeat(String ip, String data) {
        // A heartbeat only calls updateActivity on a known peer; unknown senders and null entries
        // are dropped.
        if (!peers.containsKey(ip)) {
            Logger.logInfo("address: " + ip + " is not in queue.");
            return;
        }
        BlePeer peer = peers.get(ip);
        if (peer == null) {
            Logger.logInfo("peer is null");
            return;
        }
        peer.updateActivity();
    }

    @Override
    public void onConnected(String ip, String data) {
        try {
            Logger.logInfo("connected address:" + ip);
            // Once a connect reply has matched, later connect replies are ignored until a
            // disconnect clears connected.
            if (connected) {
                Logger.logInfo("client already connected");
                return;
            }
            sendCode(20);
            if (ip.equals(targetAddress) && waitTimer != null) {
                waitTimer.cancel();
            }
            BlePeer peer = peers.get(ip);
            if (peer == null) {
                Logger.logInfo("peer is null");
                return;
            }
            // The reply is a JSON array whose element at index 2 is the tag. A malformed array or
            // a missing index is caught below.
            JSONArray arr = new JSONArray(data);
            long sendTag = arr.getLong(2);
            // A matching tag confirms the queued message: removeLastMessage drops it and sendTag
            // advances. For example, sendTag 3 with reply tag 3 becomes 4.
            if (sendTag == peer.sendTag) {
                connected = true;
                Logger.logInfo("send tag equal to local");
                peer.removeLastMessage();
                peer.sendTag++;
                // Timers start only on the first successful connect, and timersStarted keeps
                // repeat connects from stacking extra timers.
                if (!timersStarted) {
                    startHeartbeat();
                    startStaleCheck();
                    timersStarted = true;
                }
                // The connect is reported with state 101. A lower tag is an old reply and a higher
                // one is only logged; neither changes any state.
                listener.onConnectionStateChanged(ip, 101, "server", 1);
            } else if (sendTag < peer.sendTag) {
                Logger.logInfo("send tag already remove");
            } else if (sendTag > peer.sendTag) {
                Logger.logInfo("some error send Tag large than local");
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onDisconnect(String ip, String data, int reason) {
        Logger.logInfo("disconnected...address:" + ip + "data:" + data + "status:" + reason);
        // Unknown peers and messages from the broadcast address are ignored and leave connected
        // unchanged.
        if (!peers.containsKey(ip) || ip.equals(broadcastAddress())) {
            Logger.logInfo("address: " + ip + " already offline");
            return;
        }
        if (peers.get(ip) == null) {
            Logger.logInfo("peer is null");
            return;
        }
        // Reason 106 comes from the stale check and 104 from a disconnect message; both are
        // reported as state 103 and keep the peer. Reasons 107 (a server disconnect reply) and 105
        // remove the peer and shut the manager down. Any other reason only clears connected.
        switch (reason) {
            case 106:
                listener.onConnectionStateChanged(ip, 103, "server", 1);
                break;
            case 104:
                listener.onConnectionStateChanged(ip, 103, "server", 1);
                break;
            case 107:
                if (connectTimer != null) connectTimer.cancel();
                if (peers.containsKey(ip)) peers.remove(ip);
                shutdown();
                break;
            case 105:
                if (peers.containsKey(ip)) peers.remove(ip);
                shutdown();
                break;
        }
        // Reached for every reason that passes the checks above; for 105 and 107, shutdown has
        // already reset it.
        connected = false;
    }

    /**
     * Handles a data message of the form [type, tag, Base64 payload] and delivers payloads in
     * order by receiveTag. The sender must be a known peer with transport set.
     */
    @Override
    public void onData(String ip, String data) {
        try {
            Logger.logInfo(data);
            if (!peers.containsKey(ip)) {
                Logger.logInfo("not contains address...");
                return;
            }
            BlePeer peer = peers.get(ip);
            if (peer == null || !peer.transport) {
                Logger.logInfo("peer is null");
                return;
            }
            peer.updateActivity();
            JSONArray arr = new JSONArray(data);
            long sendTag = arr.getLong(1);
            Logger.logInfo("send tag =" + sendTag + "---receiveTag=" + peer.receiveTag + "1");
            // Only the next expected tag is delivered. With receiveTag 4, tag 5 is acked,
            // delivered and moves receiveTag to 5. A second tag 5 is acked again but not
            // delivered, and tag 7 is dropped without an ack.
            if (sendTag == peer.receiveTag + 1) {
                peer.receiveTag++;
                // acknowledge as [25, 24, tag]
                JSONArray ack = new JSONArray();
                ack.put(0, 0x19); ack.put(1, 0x18); ack.put(2, sendTag);
                // The ack goes out and receiveTag advances before the payload is decoded, so a
                // payload that fails decoding or the marker check is still acknowledged.
                if (writer != null) writer.sendTo(ip, ack.toString().getBytes());

                // Invalid Base64 throws IllegalArgumentException, which is caught below.
                byte[] raw = Base64.decode(arr.getString(2), Base64.NO_WRAP);
                Logger.logInfo("HEX:" + HexUtil.toHex(raw));
                Logger.logInfo("data Byte:" + new String(raw));
                // payload must start with the 'T' marker byte
                int header = raw.length > 0 ? raw[0] & 0xFF : -1;
                if (header == PacketBuilder.MARKER) {
                    // The marker byte is stripped, so the server logic receives only the bytes
                    // after it.
                    raw = Arrays.copyOfRange(raw, 1, raw.length);
                    dataListener.onDataPacket(ip, raw);
                } else {
                    Logger.logInfo("receive data error package missing");
                }
            } else if (sendTag < peer.receiveTag + 1) {
                Logger.logInfo("send tag already remove");
                JSONArray ack = new JSONArray();
                ack.put(0, 0x19); ack.put(1, 0x18); ack.put(2, sendTag);
                if (writer != null) writer.sendTo(ip, ack.toString().getBytes());
            } else if (sendTag > peer.receiveTag + 1) {
                Logger.logInfo("send tag not to deal with");
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Handles the [25, 24, tag] acknowledgement with the same tag rules as onConnected, but it
     * touches no connect state or timers.
     */
    @Override
    public void onAck(String ip, String data) {
        try {
            Logger.logInfo("address:" + ip + "data:" + data);
            if (!peers.containsKey(ip)) {
                Logger.logInfo("not contains address...");
                return;
            }
            BlePeer peer = peers.get(ip);
            if (peer == null) {
                Logger.logInfo("peer is null");
                return;
            }
            peer.updateActivity();
            JSONArray arr = new JSONArray(data);
            long sendTag = arr.getLong(2);
            // Each matching ack drops one queued message and advances sendTag, so a duplicate ack
            // lands in the lower-tag branch and changes nothing.
            if (sendTag == peer.sendTag) {
                peer.removeLastMessage();
                peer.sendTag++;
                Logger.logInfo("send tag equal to local sendTag:" + peer.sendTag);
            } else if (sendTag < peer.sendTag) {
                Logger.logInfo("send tag already remove");
            } else if (sendTag > peer.sendTag) {
                Logger.logInfo("some error send Tag large than local");
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Every 500 ms, starting at once, queues [20] on each peer with a nonzero connectType and
     * transport set; 20 is 0x14, the type the receiver routes to onHeartbeat. Each call creates a
     * new timer, so only timersStarted prevents duplicates.
     */
    public void startHeartbeat() {
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    for (Map.Entry<String, BlePeer> e : peers.entrySet()) {
                        BlePeer p = e.getValue();
                        if (p.connectType != 0 && p.transport) {
                            JSONArray hb = new JSONArray();
                            hb.put(0, 0x14);
                            p.enqueueMessage(hb.toString().getBytes(), 1);
                        }
                    }
                } catch (JSONException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        };
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(heartbeatTask, 0, 500);
    }

    /**
     * Every 2000 ms checks the same peers as the heartbeat and reports a timed-out one with reason
     * 106. That branch of onDisconnect does not itself remove the peer from the map being
     * iterated.
     */
    @Override
    public void startStaleCheck() {
        staleTask = new TimerTask() {
            @Override
            public void run() {
                for (Map.Entry<String, BlePeer> e : peers.entrySet()) {
                    String ip = e.getKey();
                    BlePeer p = e.getValue();
                    if (p.connectType != 0 && p.transport) {
                        Logger.logInfo("check stale...");
                        if (p.isTimedOut()) {
                            Logger.logInfo("address:" + ip + " is offline");
                            if (peers.containsKey(ip)) {
                                onDisconnect(ip, "", 106);
                            }
                        }
                    }
                }
            }
        };
        staleTimer = new Timer();
        staleTimer.schedule(staleTask, 0, 2000);
    }
}
