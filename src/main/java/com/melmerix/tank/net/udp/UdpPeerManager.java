/*
 * Runs a UDP peer link on Wi-Fi. A singleton binds a send socket on port 8863 and a receive socket
 * on port 8864. It shares a peer map, keyed by address string, with a write thread that drains
 * each peer's outgoing queue. The callbacks onConnected, onData, onDisconnect, onHeartbeat and
 * onAck check each message's sequence tag against the peer's counters, answer with a [25, kind,
 * tag] acknowledgement through the write thread, and hand command bytes to the server logic or
 * state changes to the listener. Three timers (broadcast, keep-alive and stale check) queue
 * messages or drop peers. startWriting must run before any acknowledgement can go out, and stop
 * closes both sockets and clears the singleton.
 */
package com.melmerix.tank.net.udp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.ConnectionListener;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.Device;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.data.PeerRecord;
import com.melmerix.tank.skill.PacketBuilder;
import com.melmerix.tank.skill.TankServerLogic;
import com.melmerix.tank.util.DeviceIdentity;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonEscapeUtil;
import com.melmerix.tank.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class UdpPeerManager extends UdpEndpoint{
    private Context context;

    private ConnectionListener listener;

    private UdpReceiver receiver;
    private UdpWriteThread writeThread;
    private Timer broadcastTimer;
    /**
     * Shared with the write thread, which sends from every entry whose connectType is not 0; while
     * broadcasting it also holds an entry keyed by the broadcast address.
     */
    public Map<String, BlePeer> peers;

    private TimerTask broadcastTask;

    private TankServerLogic dataListener;

    private Timer offlineTimer;
    /**
     * Set by the first accepted connect so keep-alive and stale-check timers start only once; stop
     * resets it.
     */
    private boolean started;

    /**
     * Cleared by stop so the next getInstance builds new sockets.
     */
    public static UdpPeerManager instance;


    private UdpPeerManager(Context context,  ConnectionListener listener, Map<String, BlePeer> peers, TankServerLogic dataListener) {
        try {
            this.context = context;
            this.listener = listener;
            this.peers = peers;
            this.dataListener = dataListener;
            started = false;

            // Created unbound so reuse and broadcast can be set before binding; reuse must be set
            // before bind to take effect.
            sendSocket = new DatagramSocket(null);
            sendSocket.setReuseAddress(true);
            sendSocket.setBroadcast(true);
            sendSocket.bind(new InetSocketAddress(8863));

            receiveSocket = new DatagramSocket(null);
            receiveSocket.setReuseAddress(true);
            receiveSocket.setBroadcast(true);
            receiveSocket.bind(new InetSocketAddress(8864));

           // The broadcast packet carries this identity until sendTo on the write thread replaces
           // its data; its port 8863 is kept for every later send.
           payload = DeviceIdentity.getIdentity(context).getBytes();

            final InetAddress inetAddress = InetAddress.getByName(broadcastAddress());
            broadcastPacket = new DatagramPacket(payload, payload.length, inetAddress, 8863);
            receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        } catch (SocketException e) {
            ThrowableExtension.printStackTrace(e);
            closeSockets();
        } catch (UnknownHostException e) {
            ThrowableExtension.printStackTrace(e);
            closeSockets();
        }
    }

    private void closeSockets() {
        if (sendSocket != null) {
            sendSocket.close();
        }
        if (receiveSocket != null) {
            receiveSocket.close();
        }
    }

    public synchronized static UdpPeerManager getInstance(Context context,
                                                          ConnectionListener listener,
                                                          Map<String, BlePeer> peers,
                                                          TankServerLogic dataListener){
        if (instance == null) {
            UdpPeerManager manager = new UdpPeerManager(context, listener, peers, dataListener);
            // A failed build is handed back once but not stored, so the next call tries again.
            if (manager.receivePacket == null) {
                return manager;
            }
            instance = manager;
        }
        return instance;
    }

    public void logServerInit() {
        if(peers.size() > 0) {
            Logger.logInfo("server initialize: " + peers.size());
        }
    }

    public void startWriting() {
        Logger.logInfo("start write");
        // stopWriting nulls the field, so a new thread is always built here; a Thread object can
        // be started only once.
        stopWriting();
        if(writeThread == null) {
            writeThread = new UdpWriteThread(sendSocket, broadcastPacket, peers);
        }
        writeThread.startWriting();
        // The state is set before start so the run loop does not see a stale stop flag.
        writeThread.start();
        stopReceiver();
        // The receiver gets this manager so incoming messages can reach the callbacks below.
        receiver = new UdpReceiver(receiveSocket, receivePacket, this);
        receiver.start();
    }

    public void stopWriting() {
        if(writeThread != null) {
            writeThread.stopWriting();
        }
        writeThread = null;
    }

    public void stopReceiver() {
        if(receiver != null) {
            receiver.stopReceiving();
        }
        receiver = null;
    }

    /**
     * Stops the threads and timers, then closes both sockets, so the instance cannot be restarted
     * afterwards.
     */
    public void stop() {
        stopWriting();
        stopReceiver();
        if(broadcastTimer != null) {
            broadcastTimer.cancel();
        }

        if(broadcastTask != null) {
            broadcastTask = null;
        }

        logServerInit();

        if(keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        if(keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }

        if(staleCheckTimer != null) {
            staleCheckTimer.cancel();
        }

        if(staleCheckTask != null) {
            staleCheckTask.cancel();
            staleCheckTask = null;
        }

        started = false;

        // Any thread still blocked on these sockets gets an exception once they close.
        sendSocket.close();
        receiveSocket.close();
        instance = null;
    }

    @Override
    public void onHeartbeat(String address, String data) {
        // Heartbeats from unknown addresses are ignored; they never add a peer.
        if(!peers.containsKey(address)){
            Logger.logInfo("address: "+address+" is not in queue.");
            return;
        }
        BlePeer peer = peers.get(address);
        if(peer == null) {
            Logger.logInfo("peer is null");
            return;
        }

        // Refreshing activity here keeps the stale check from timing this peer out.
        peer.updateActivity();
        Logger.logInfo("markActive");
    }

    @Override
    public void onConnected(String address, String data) {
        BlePeer peer;
        try {
            Logger.logInfo("connect address:"+address+"map size:"+peers.size());

            // An unknown sender becomes a client peer with connectType 1, so the write thread and
            // timers will handle it.
            if(!peers.containsKey(address)) {
                peer =  new BlePeer(address);
                peer.connectType = 1;
                peer.connectedAs = "client";
                // The first tag this side sends is one above the BlePeer default.
                peer.sendTag += 1;

                peers.put(address, peer);
                Logger.logInfo("add client to server");
            } else {
                peer = peers.get(address);
            }

            if(peer == null) {
                Logger.logInfo("peer is null");
                return;
            }

            JSONArray jsa = new JSONArray(data);
            // The tag is at index 1. For example, with receiveTag 3, tag 4 is accepted and
            // receiveTag becomes 4, tag 3 or lower is re-acknowledged without any state change,
            // and tag 6 gets no reply.
            long tag = jsa.getLong(1);
            if(tag == peer.receiveTag + 1) {
                Logger.logInfo("send tag equal to local");
                peer.receiveTag += 1;

                // ack reply: [25, 22, tag]
                JSONArray reJSA = new JSONArray();
                reJSA.put(0, 25);
                reJSA.put(1, 22);
                reJSA.put(2, tag);

                // receiveTag is already advanced at this point, so a missing write thread skips
                // the ack, the timers and the listener call for this tag.
                if(writeThread == null) {
                    Logger.logInfo("netUDPWriteThread is null");
                    return;
                }
                writeThread.sendTo(address, reJSA.toString().getBytes());


                // Only the first accepted connect after start or stop starts the timers.
                if(!started) {
                    startKeepAlive();
                    startStaleCheck();
                    started = true;
                }

                // Reports state 101 for a connected client.
                listener.onConnectionStateChanged(address, 101, "client", 1);

            } else if(tag < peer.receiveTag + 1) {
                // A repeated tag means the earlier ack may have been lost, so the same ack is sent
                // again.
                Logger.logInfo("send tag already remove");

                JSONArray _json = new JSONArray();
                _json.put(0, 25);
                _json.put(1, 22);
                _json.put(2, tag);

                if(writeThread == null) {
                    Logger.logInfo("netUDPWriteThread is null");
                    return;
                }
                writeThread.sendTo(address, _json.toString().getBytes());

            } else if(tag > peer.receiveTag + 1) {
                // A tag that skips ahead gets no ack.
                Logger.logInfo("send tag not to deal with");
            }
        } catch(JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onDisconnect(String address, String data, int status) {
        BlePeer peer;
        try {
            Logger.logInfo("disconnected...address:"+address+"data:"+data+"status:"+status);

            if(!peers.containsKey(address)){
                Logger.logInfo("address: "+address+" already offline");
                return;
            }
            peer = peers.get(address);
            if(peer == null) {
                Logger.logInfo("peer is null");
                return;
            }


            JSONArray jsa;

            // 104 is a tagged disconnect request, 105 drops every non-BLE peer, 106 reports the
            // peer as disconnected without removing it, and 107 removes one peer.
            switch (status) {
                case 104:
                    jsa = new JSONArray(data);
                    // Unlike connect and data messages, the tag here sits at index 2.
                    long tag = jsa.getLong(2);
                    if(tag == peer.receiveTag + 1) {
                        Logger.logInfo("send tag equal to local");
                        peer.receiveTag += 1;

                        // the ack overwrites the received array in place
                        new JSONArray();
                        // Ack kind 23 belongs to disconnect, alongside 22 for connect and 24 for
                        // data.
                        jsa.put(0, 25);
                        jsa.put(1, 23);
                        jsa.put(2, tag);

                        if(writeThread != null) {
                            writeThread.sendTo(address, jsa.toString().getBytes());
                        }

                        // Reports state 103, and this is the only place that state follows an
                        // accepted disconnect tag.
                        listener.onConnectionStateChanged(address, 103, "client", 1);

                    } else if(tag < peer.receiveTag + 1) {
                        Logger.logInfo("send tag already remove");

                        new JSONArray();
                        jsa.put(0, 25);
                        jsa.put(1, 23);
                        jsa.put(2, tag);

                        if(writeThread != null) {
                            writeThread.sendTo(address, jsa.toString().getBytes());
                        }
                    } else if(tag > peer.receiveTag + 1) {
                        Logger.logInfo("send tag not to deal with");
                    }

                    break;
                case 105:
                    if(peers.size() > 0) {
                        String key;
                        for(Map.Entry<String, BlePeer> entry: peers.entrySet()) {
                            key = entry.getKey();
                            peer = entry.getValue();
                            // Peers with connectType 0 are kept, and every other peer, including
                            // the broadcast entry, is removed.
                            if(peer.connectType == 0) {
                                Logger.logInfo("this device connect as ble");
                                continue;
                            }
                            Logger.logInfo("remove device address:"+key);
                            peers.remove(key);
                        }
                    }
                    break;
                case 106:
                    // The stale check uses this status, so a timed-out peer stays in the map after
                    // the listener is told.
                    listener.onConnectionStateChanged(address, 103, "client", 1);
                    break;
                case 107:
                    // Cancels offlineTimer only if it has been set.
                    if(offlineTimer != null) {
                        offlineTimer.cancel();
                    }
                    if(peers.containsKey(address)) {
                        peers.remove(address);
                    }
                    break;
            }
        } catch(JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onData(String address, String data) {
        try{
            Logger.logInfo(data);
            if(!peers.containsKey(address)){
                Logger.logInfo("not contains address...");
                return;
            }

            BlePeer peer = peers.get(address);
            // Data is taken only from peers whose transport flag is set.
            if(peer == null || !peer.transport) {
                Logger.logInfo("peer is null");
                return;
            }

            peer.updateActivity();

            JSONArray jsa = new JSONArray(data);
            // Layout is [type, tag, base64 payload]; the tag check matches onConnected, with ack
            // kind 24.
            long tag = jsa.getLong(1);

            if(tag == peer.receiveTag + 1) {
                Logger.logInfo("send tag equal to local");
                peer.receiveTag += 1;

                JSONArray reJSA = new JSONArray();
                reJSA.put(0, 25);
                reJSA.put(1, 24);
                reJSA.put(2, tag);


                if(writeThread != null) {
                    writeThread.sendTo(address, reJSA.toString().getBytes());
                }

                // The payload is decoded without line wrapping, so the sender must not wrap it
                // either.
                byte[] dataByte = Base64.decode(jsa.getString(2), Base64.NO_WRAP);
                Logger.logInfo("HEX:"+ HexUtil.toHex(dataByte));
                Logger.logInfo("data Byte:"+new String(dataByte));

                // a valid packet starts with the 0x54 prefix byte, which is stripped before dispatch
                if(dataByte.length > 0 && (dataByte[0] & 0xFF) == PacketBuilder.MARKER){
                    // For example, 5 decoded bytes with a valid first byte give a 4-byte command
                    // for the server logic.
                    byte[] packet = Arrays.copyOfRange(dataByte, 1, dataByte.length);
                    dataListener.onCommandPacket(address, packet);
                } else {
                    Logger.logInfo("receive data error package missing");
                }

            } else if(tag < peer.receiveTag + 1) {
                Logger.logInfo("send tag already remove");

                JSONArray _json = new JSONArray();
                _json.put(0, 25);
                _json.put(1, 24);
                _json.put(2, tag);

                if(writeThread != null) {
                    writeThread.sendTo(address, _json.toString().getBytes());
                }

            } else if(tag > peer.receiveTag + 1) {
                Logger.logInfo("send tag not to deal with");
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onAck(String address, String data) {
        try{
            Logger.logInfo("address:"+address+"data:"+data);
            if(!peers.containsKey(address)){
                Logger.logInfo("not contains address...");
                return;
            }

            BlePeer peer = peers.get(address);
            if(peer == null || !peer.transport) {
                Logger.logInfo("peer is null");
                return;
            }

            peer.updateActivity();
            Logger.logInfo("markActive");

            JSONArray jsa = new JSONArray(data);

            long tag = jsa.getLong(2);

            // sendTag is the tag of the message still waiting for its ack. For example, with
            // sendTag 2 an ack of 2 drops the queued message and moves sendTag to 3, while an ack
            // of 1 is ignored.
            if(tag == peer.sendTag) {
                Logger.logInfo("send tag equal to local");
                peer.removeLastMessage();
                peer.sendTag += 1;

            } else if(tag < peer.sendTag) {
                Logger.logInfo("send tag already remove");
            } else if(tag > peer.sendTag) {
                Logger.logInfo("some error send Tag large than local, sendTag:"+peer.sendTag);
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void startBroadcast() {
        Logger.logInfo("startBroadcast");
        // Both fields must be null, so a second call while broadcasting does nothing.
        if(broadcastTask == null && broadcastTimer == null) {
            final BlePeer peer = new BlePeer(broadcastAddress());
            peer.connectType = 1;
            peer.connectedAs = "server";
            peer.sendTag += 1;

            // The write thread sees this entry as connectedAs "server" and sends its queue to the
            // broadcast address.
            peers.put(broadcastAddress(), peer);
            broadcastTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        JSONArray jsa = new JSONArray();
                        PeerRecord record = new PeerRecord();
                        // An empty or null user name falls back to a fixed default.
                        if (TextUtils.isEmpty(TankApplication.getInstance().getUserName())) {
                            record.setName("acme");
                        } else {
                            record.setName(TankApplication.getInstance().getUserName());
                        }
                        record.setIndex(1);
                        record.setStatus(1);
                        record.setAddress(Device.UDP);

                        // Team mode sends data "0" and single mode "1"; any other mode leaves data
                        // unset.
                        if (TankApplication.getInstance().gameMode == GameMode.GAME_MODE_TEAM) {

                            record.setData("0");

                        } else if (TankApplication.getInstance().gameMode == GameMode.GAME_MODE_SINGLE) {

                            record.setData("1");
                        }
                        String jsonStr = JsonEscapeUtil.escapeJsonSeparators(record.toString());


                        jsa.put(0, 21);
                        jsa.put(1, jsonStr);

                        Logger.logInfo("broadcastTask-->" + jsa.toString());

                        // Queued with index 1, so the write thread sends it once and drops it.
                        peer.enqueueMessage(jsa.toString().getBytes(), 1);



                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            };
            broadcastTimer = new Timer();
            // Runs at once, then every 200 ms on the timer's own thread.
            broadcastTimer.schedule(broadcastTask, 0L, 200L);
        } else {
            Logger.logInfo("broadcast has exist");
        }
    }

    public void stopBroadcast() {

        if(broadcastTimer != null) {
            Logger.logInfo("stopbroadcastTimer");
            broadcastTimer.cancel();
            broadcastTimer = null;
        }
       if(broadcastTask != null) {
           Logger.logInfo("stopbroadcastTask");
            broadcastTask.cancel();
           broadcastTask = null;
        }

        // Taking the broadcast entry out of the map stops the write thread from sending to it.
        if(peers.containsKey(broadcastAddress())) {
            peers.remove(broadcastAddress());
        }
    }

    private Timer keepAliveTimer;
    private TimerTask keepAliveTask;
    public void startKeepAlive() {

        keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    String key;
                    BlePeer peer;
                    for(Map.Entry<String, BlePeer> entry: peers.entrySet()) {
                        key = entry.getKey();
                        peer = entry.getValue();

                        // The broadcast entry and peers with connectType 0 get no heartbeat.
                        if(key.equals(broadcastAddress()) || peer.connectType == 0) {
                            continue;
                        }

                        // Only peers with the transport flag set are sent heartbeats.
                        if(peer.transport) {
                            // heartbeat message: [20]
                            JSONArray _json = new JSONArray();
                            _json.put(0, 20);

                            peer.enqueueMessage(_json.toString().getBytes(), 1);
                        }

                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        };

        keepAliveTimer = new Timer();
        // Sends heartbeats every 500 ms, so a peer whose heartbeats arrive has its activity
        // refreshed far more often than the 2 s stale check runs.
        keepAliveTimer.schedule(keepAliveTask, 0L, 500L);
    }

    private Timer staleCheckTimer;
    private TimerTask staleCheckTask;

    @Override
    protected void startStaleCheck() {
        staleCheckTask = new TimerTask() {
            @Override
            public void run() {
                String key;
                BlePeer peer;
                for(Map.Entry<String, BlePeer> entry: peers.entrySet()) {
                    key = entry.getKey();
                    peer = entry.getValue();
                    // Uses the same skip rules as keep-alive, so only active non-BLE peers can
                    // time out.
                    if(key.equals(broadcastAddress()) || peer.connectType == 0 || !peer.transport) {
                        continue;
                    }

                    Logger.logInfo("check stale...");

                    if(peer.isTimedOut()) {
                        Logger.logInfo("address:" + key + " is offline");
                        if(peers.containsKey(key)) {
                            // The empty data string is never parsed under status 106.
                            onDisconnect(key, "", 106);
                        }
                    }
                }
            }
        };

        staleCheckTimer = new Timer();
        // Runs at once, then every 2000 ms.
        staleCheckTimer.schedule(staleCheckTask, 0L, 2000L);
    }



}
