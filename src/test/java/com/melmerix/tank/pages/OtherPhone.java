package com.melmerix.tank.pages;

import android.bluetooth.BluetoothDevice;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.ConnectionListener;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.net.tcp.SocketClient;
import com.melmerix.tank.net.tcp.SocketServer;
import com.melmerix.tank.net.udp.UdpManager;
import com.melmerix.tank.net.udp.UdpPeerManager;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.skill.PacketBuilder;
import com.melmerix.tank.skill.TankServerLogic;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.JsonEscapeUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The other phone of a Wi-Fi room, in the same JVM on loopback. The app under test holds the
 * process-wide TankApplication, so this phone runs the app's own room classes (UdpManager and
 * SocketClient when it joins, UdpPeerManager, SocketServer and TankServerLogic when it hosts) the
 * way its TankService drives them, with its own peer map and, when hosting, its own TankApplication
 * state object (never the registered one). What its TankService would pass to its page is kept.
 */
final class OtherPhone implements ConnectionListener {
    final Map<String, BlePeer> peers = new ConcurrentHashMap<>();
    /** Room records heard ([21,"<escaped record>"]) and the address each came from. */
    final List<String[]> rooms = new CopyOnWriteArrayList<>();
    /** Packets from the other side: type, then the unescaped content. */
    final List<Object[]> packets = new CopyOnWriteArrayList<>();
    final List<String> links = new CopyOnWriteArrayList<>();
    final List<String> events = new CopyOnWriteArrayList<>();
    final Player player;
    TankApplication state;
    TankServerLogic logic;
    private SocketClient client;
    private SocketServer server;

    OtherPhone(String uuid, String name, int isServer) {
        player = new Player();
        player.uuid = uuid;
        player.name = name;
        player.isServer = isServer;
        player.tankType = 1;
        player.tankName = "Leo";
        player.group = 1;
        player.valueAttack = 20;
        player.valueSpeed = 60;
        player.tankId = "76543210";
    }

    /** Joining phone: listens for room broadcasts (TankService.startUdpScan). */
    void listenForRooms(TankService context) {
        logic = recorder(context);
        UdpManager udp = UdpManager.getInstance(context, this, peers, logic);
        udp.resetState();
        udp.startScan();
    }

    /**
     * The record heard from the room of this host name ([21,"<escaped record>"]) and its address,
     * or null: another run on this machine may broadcast on the same port.
     */
    String[] roomOf(String hostName) throws Exception {
        for (String[] room : rooms) {
            JSONArray record = new JSONArray(JsonEscapeUtil.unescapeJsonSeparators(new JSONArray(room[1]).getString(1)));
            if (hostName.equals(record.getString(1))) {
                return room;
            }
        }
        return null;
    }

    /** Joining phone: TankService.connectDevice(ip, PHONE, 1). */
    void join(TankService context, String hostAddress) {
        UdpManager.instance.stopScan();
        client = SocketClient.getInstance(context, this, logic, peers);
        client.connect(hostAddress, false);
    }

    /** Joining phone: what its TankService sends up (sendTypedData / sendByRole "server"). */
    void sendToHost(byte[] packet) {
        client.send(packet);
    }

    void leave() {
        client.disconnect();
    }

    /** Packet 2 of this phone's player (TankService.buildPlayerData). */
    byte[] playerPacket() {
        return PacketBuilder.buildStringPacket(2, JsonArrayUtil.toJsonArray(player.toArray()));
    }

    /**
     * Hosting phone: TankService.startBroadcast, with the host's game logic running on this
     * phone's own state object.
     */
    void host(TankService context) throws Exception {
        state = new TankApplication();
        set(TankApplication.class, state, "player", player);
        state.gameMode = GameMode.GAME_MODE_TEAM;
        state.gameGroup = GameGroup.GAME_GROUP_NONE;
        state.scoreTarget = 3;
        state.gameMinutes = 3;
        state.readyPlayerCount = 1;
        state.getPlayers().put(player.uuid, player);
        TankApplication app = TankApplication.getInstance();
        set(TankApplication.class, null, "instance", state);
        try {
            logic = new TankServerLogic(context, peers, this);
        } finally {
            set(TankApplication.class, null, "instance", app);
        }
        UdpPeerManager udp = UdpPeerManager.getInstance(context, this, peers, logic);
        udp.startWriting();
        udp.startBroadcast();
        server = SocketServer.getInstance(context, this, logic, peers);
        server.start();
    }

    /**
     * Hosting phone: what its settings page does on a change (TeamSetting.sendSettingsToClients): the
     * values go into its state, and the settings packet to the clients.
     */
    void changeSettings(int type, int score, int minutes, boolean teams, int gameMode, String deviceSkill) throws Exception {
        state.gameType = type;
        state.scoreTarget = score;
        state.gameMinutes = minutes;
        state.gameGroup = teams ? GameGroup.GAME_GROUP_TWO : GameGroup.GAME_GROUP_NONE;
        state.rank = gameMode;
        state.playerArray = new JSONArray().put(deviceSkill);
        JSONObject settings = new JSONObject();
        settings.put("value", String.valueOf(score));
        settings.put("group", teams ? "1" : "0");
        settings.put("type", String.valueOf(type));
        settings.put("time", String.valueOf(minutes));
        settings.put("gameMode", String.valueOf(gameMode));
        settings.put("gameDeviceSkill", state.playerArray);
        logic.forwardJsonCommand(settings.toString());
    }

    /** Hosting phone: TankService.broadcastPlayerList, then startGame. */
    void startMatch() throws Exception {
        JSONObject indexes = new JSONObject();
        for (Player p : state.getPlayers().values()) {
            indexes.put(p.uuid, p.playerIndex);
        }
        onSendByRole(PacketBuilder.buildStringPacket(3, indexes.toString()), "client");
        state.readyPlayerCount = 1;
    }

    /** Hosting phone going away: TankService.destroyServers. */
    void stopHosting() {
        UdpPeerManager.instance.stop();
        server.stop();
    }

    /** The newest packet of this type, or null. */
    String lastPacket(int type) {
        for (int i = packets.size() - 1; i >= 0; i--) {
            if ((Integer) packets.get(i)[0] == type) {
                return (String) packets.get(i)[1];
            }
        }
        return null;
    }

    /** The players of the newest packet 2, each as its toArray fields. */
    JSONArray lastPlayerList() throws Exception {
        String list = lastPacket(2);
        return list == null ? new JSONArray() : new JSONArray(list);
    }

    private TankServerLogic recorder(TankService context) {
        return new TankServerLogic(context, peers, this) {
            @Override
            public void onDataPacket(String address, byte[] data) {
                packets.add(new Object[]{data[0] & 0xff,
                        JsonEscapeUtil.unescapeJsonSeparators(new String(data, 1, data.length - 1))});
            }
        };
    }

    /** Ends whatever the four room singletons hold from an earlier test. */
    static void reset() throws Exception {
        if (UdpPeerManager.instance != null) {
            UdpPeerManager.instance.stop();
        }
        if (UdpManager.instance != null) {
            UdpManager.instance.shutdown();
        }
        SocketServer server = (SocketServer) get(SocketServer.class, "instance");
        if (server != null) {
            server.stop();
        }
        SocketClient client = (SocketClient) get(SocketClient.class, "instance");
        if (client != null) {
            client.disconnect();
        }
        set(SocketServer.class, null, "instance", null);
        set(SocketClient.class, null, "instance", null);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    // ---- what TankService's listener would receive

    @Override
    public void onConnectionStateChanged(String address, int status, String connectedAs, int connectType) {
        links.add(status + " " + connectedAs + " " + address);
        if (status == 101 && "server".equals(connectedAs)) {
            // a joining phone sends its player as soon as the link is up (TankService:114)
            sendToHost(playerPacket());
        }
    }

    @Override
    public void onSendByRole(byte[] data, String role) {
        if ("client".equals(role)) {
            server.broadcast(data);
        } else {
            client.send(data);
        }
    }

    @Override
    public void onPeerData(String address, String data) {
        rooms.add(new String[]{address, data});
    }

    @Override
    public void onPeerEvent(String value) {
        events.add("players " + value);
    }

    @Override
    public void onServicesReady(String address, String value) {
        events.add("ready " + address);
    }

    @Override
    public void onGameInfo(String address, String json) {
        events.add("info " + json);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void onScanTimeout(boolean scanning, int type) {
    }

    @Override
    public void onPeerStatusChanged(String address) {
    }

    @Override
    public void onPeerCommand(String address, String value) {
    }

    @Override
    public void onPeerMessage(String address, String value) {
    }

    @Override
    public void onGameOver(String address, String value) {
    }

    @Override
    public void onRollCodeReceived(String address, byte[] rollCode) {
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, String manufacturerData) {
    }

    @Override
    public void onTankData(String address, byte[] data) {
    }

    @Override
    public void onSendToPhone(String address, byte[] data) {
    }

    @Override
    public void onDataReceived(String address, byte[] data) {
    }
}
