/*
 * The tests drive TankServerLogic directly, playing the part of the transport: setUp binds
 * TankService, makes the local player uuid "100" named "me", and builds a logic that shares the
 * test's peers map and reports through a listener that writes each event it hears as a string into
 * heard and each packet it sends into sent. Tests then feed packet bodies to onCommandPacket or
 * onDataPacket and read the results back from the application's player map, heard, and the type
 * byte and text of the packets in sent. The TCP test instead gets the SocketClient singleton and
 * feeds raw frames to onReceive.
 */
package com.melmerix.tank.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.ConnectionListener;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.Device;
import com.melmerix.tank.data.PeerRecord;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.net.tcp.SocketClient;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.JsonEscapeUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the rooms rest on: the phone-to-phone packets (PacketBuilder) as TankServerLogic reads
 * them on either side, the player record, the room record and the TCP frames.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPacketRulesTest {
    private TankApplication app;
    private TankService service;
    private final Map<String, BlePeer> peers = new ConcurrentHashMap<>();
    private final List<String> heard = new ArrayList<>();
    private final List<byte[]> sent = new ArrayList<>();
    private TankServerLogic logic;

    @Before
    public void setUp() throws Exception {
        app = (TankApplication) RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, TankService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((TankService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected runs on the main looper, so service stays null until the looper idles
        // here, and the logic built below would get a null service.
        shadowOf(Looper.getMainLooper()).idle();
        app.getPlayer().uuid = "100";
        app.getPlayer().name = "me";
        // The joining test adds the host itself at the start, so the room starts with no players.
        app.clearPlayers();
        // The listener field is set when the test object is built, so it is already there when
        // setUp runs.
        logic = new TankServerLogic(service, peers, listener);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the singleton after each test means the next SocketClient.getInstance builds a
        // client wired to that test's service and listener.
        dropSocketClient();
    }

    /** SocketClient is one per process; each test starts without one. */
    private static void dropSocketClient() throws Exception {
        // Reflection clears the static field, since nothing shown resets it otherwise.
        Field instance = SocketClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void playerRecordRoundTripsItsEighteenFieldsAndShortRecordsAreIgnored() {
        Player player = new Player();
        player.uuid = "42";
        player.name = "Ann";
        player.honour = 7;
        player.playerIndex = 3;
        player.group = 2;
        player.isServer = 1;
        player.tankType = 4;
        player.tankName = "Leo";
        player.killCount = 5;
        player.deathCount = 6;
        player.valueAttack = 20;
        player.valueDefense = 1;
        player.valueSpeed = 60;
        player.valueBlood = 90;
        player.gameStatus = 1;
        player.tankId = "01234567";
        player.flagScore = 2;
        String[] fields = player.toArray();
        assertEquals(18, fields.length);
        Player back = new Player();
        back.fromArray(JsonArrayUtil.parseStringArray(JsonArrayUtil.toJsonArray(fields)));
        // Both sides are compared as string arrays after a trip through JSON text, so every field,
        // numbers included, must come back as the same text.
        assertEquals(Arrays.asList(fields), Arrays.asList(back.toArray()));

        // 17 fields: no flagScore; fewer: the record is not taken
        Player seventeen = new Player();
        seventeen.fromArray(Arrays.copyOf(fields, 17));
        assertEquals("42", seventeen.uuid);
        assertEquals(0, seventeen.flagScore);
        Player shorter = new Player();
        shorter.fromArray(Arrays.copyOf(fields, 16));
        // The uuid still holding "" shows that a 16-field record was not read at all.
        assertEquals("", shorter.uuid);
    }

    @Test
    public void roomRecordKeepsItsFieldsThroughTheSeparatorEscape() throws Exception {
        PeerRecord record = new PeerRecord();
        record.setIndex(1);
        // The name holds a comma, a space and a colon, the characters a naive split on separators
        // would break on.
        record.setName("Ann, the: best");
        record.setStatus(1);
        record.setAddress(Device.UDP);
        record.setData("0");
        // The escape removes every "," sequence between quotes, so the whole record can travel as
        // one string element of an outer packet array.
        String escaped = JsonEscapeUtil.escapeJsonSeparators(record.toString());
        assertFalse(escaped.contains("\",\""));
        // The escaped text is put at index 1 of an outer array with 21 at index 0. That array is
        // serialized and parsed again, and the element is unescaped and parsed as the five-field
        // record: index 1 name, 3 address, 4 data.
        JSONArray fields = new JSONArray(JsonEscapeUtil.unescapeJsonSeparators(new JSONArray(
                new JSONArray().put(21).put(escaped).toString()).getString(1)));
        assertEquals(5, fields.length());
        assertEquals("Ann, the: best", fields.getString(1));
        assertEquals(Device.UDP, fields.getString(3));
        assertEquals("0", fields.getString(4));
        // a record without a mode carries "null" there: not a team room
        record.setData(null);
        assertEquals("null", new JSONArray(record.toString()).getString(4));
    }

    @Test
    public void joiningPacketsOnTheHostGiveIndexesUpdatesAndRefuseAFullRoom() throws Exception {
        // The host is in its own map as uuid "100" and the room holds 3 players counting the host,
        // so Bob gets index 2, Cy gets 3, and Di is the one refused.
        app.getPlayers().put("100", app.getPlayer());
        service.setMaxPlayers(3);
        peers.put("10.0.0.2", new BlePeer("10.0.0.2"));
        logic.onCommandPacket("10.0.0.2", body(player("200", "Bob", 0)));
        assertEquals(2, app.getPlayers().get("200").playerIndex);
        // The packet carried the Player default for blood, and the host sets it to 100 on join.
        assertEquals(100, app.getPlayers().get("200").valueBlood);
        assertEquals("200", peers.get("10.0.0.2").player.uuid);
        // The host answers a join with a type 2 packet, the type a client reads as the player
        // list.
        assertEquals(2, type(last()));
        logic.onCommandPacket("10.0.0.3", body(player("300", "Cy", 0)));
        assertEquals(3, app.getPlayers().get("300").playerIndex);

        // a known player: only its ready state changes
        logic.onCommandPacket("10.0.0.2", body(player("200", "Bob", 1)));
        assertEquals(1, app.getPlayers().get("200").gameStatus);
        assertEquals(2, app.getPlayers().get("200").playerIndex);
        // the room holds 3: a fourth is not taken
        logic.onCommandPacket("10.0.0.4", body(player("400", "Di", 0)));
        assertNull(app.getPlayers().get("400"));

        // settings asked for (packet 1) come from the host's values
        app.scoreTarget = 5;
        app.gameMinutes = 3;
        app.gameType = 1;
        app.gameGroup = GameGroup.GAME_GROUP_TWO;
        logic.onCommandPacket("10.0.0.2", new byte[]{1});
        // Sent packets keep the marker at byte 0, so text() reads from byte 2. The host's values
        // map as scoreTarget 5 to "value", GAME_GROUP_TWO to "group" "1", gameType 1 to "type",
        // and gameMinutes 3 to "time".
        JSONObject settings = new JSONObject(text(last()));
        assertEquals(1, type(last()));
        assertEquals("5", settings.getString("value"));
        assertEquals("1", settings.getString("group"));
        assertEquals("1", settings.getString("type"));
        assertEquals("3", settings.getString("time"));

        // start acks (packet 4): once every client answered, packet 5 and ready
        app.readyPlayerCount = 1;
        logic.onCommandPacket("10.0.0.2", new byte[]{4});
        assertFalse(heard.contains("ready"));
        logic.onCommandPacket("10.0.0.3", new byte[]{4});
        assertTrue(heard.contains("ready"));
        assertTrue(sent.stream().anyMatch(packet -> type(packet) == 5));
    }

    @Test
    public void hostPacketsOnAClientSetSettingsListAndIndexes() throws Exception {
        // The settings text reaches onGameInfo unchanged, extra keys such as gameMode and
        // gameDeviceSkill included.
        String settings = "{\"value\":\"5\",\"group\":\"1\",\"type\":\"0\",\"time\":\"3\",\"gameMode\":\"2\",\"gameDeviceSkill\":[\"a\",\"b\"]}";
        logic.onDataPacket("10.0.0.1", body(PacketBuilder.buildStringPacket(1, settings)));
        assertEquals("info " + settings, heard.get(heard.size() - 1));

        // The list holds three records with uuids "0", "1" and "100". Only two reach the player
        // map, and uuid "0" is not one of them.
        String list = "[" + JsonArrayUtil.toJsonArray(playerFields("0", "app", 0)) + ","
                + JsonArrayUtil.toJsonArray(playerFields("1", "Host", 0)) + ","
                + JsonArrayUtil.toJsonArray(playerFields("100", "me", 0)) + "]";
        logic.onDataPacket("10.0.0.1", body(PacketBuilder.buildStringPacket(2, list)));
        assertEquals(2, app.getPlayers().size());
        assertFalse(app.getPlayers().containsKey("0"));
        assertTrue(heard.contains("players " + list));

        // Packet 3 maps uuids to indexes. "100" sets the local player's index to 2 and "1" sets
        // Host's to 1, and the listener is told the sender's address.
        logic.onDataPacket("10.0.0.1", body(PacketBuilder.buildStringPacket(3, "{\"1\":1,\"100\":2}")));
        assertEquals(2, app.getPlayer().playerIndex);
        assertEquals(1, app.getPlayers().get("1").playerIndex);
        assertTrue(heard.contains("index 10.0.0.1"));
    }

    @Test
    public void tcpFramesAreCutAndJoinedIntoPackets() throws Exception {
        final List<String> packets = new ArrayList<>();
        // The override records each packet as type:text and skips the real handling, so the test
        // sees exactly what SocketClient cut out. The type is read from data[0], so the marker is
        // already gone by then.
        TankServerLogic reader = new TankServerLogic(service, peers, listener) {
            @Override
            public void onDataPacket(String address, byte[] data) {
                packets.add((data[0] & 0xff) + ":" + new String(data, 1, data.length - 1));
            }
        };
        // The client is dropped again so that getInstance below builds one wired to reader rather
        // than to the default logic.
        dropSocketClient();
        SocketClient client = SocketClient.getInstance(service, listener, reader, peers);
        byte[] first = HexUtil.packFrame(PacketBuilder.buildBytesPacket(10, "{\"type\":\"sound\"}".getBytes()));
        // A header-only type 5 packet has no text, which gives the entry "5:".
        byte[] second = HexUtil.packFrame(PacketBuilder.buildHeader(5));
        // two frames in one read
        client.onReceive("10.0.0.1", HexUtil.concat(first, second));
        assertEquals(Arrays.asList("10:{\"type\":\"sound\"}", "5:"), packets);
        // one frame over two reads
        packets.clear();
        // Half a frame delivers nothing. The client keeps the part and joins it with the next
        // read.
        client.onReceive("10.0.0.1", Arrays.copyOfRange(first, 0, 7));
        assertTrue(packets.isEmpty());
        client.onReceive("10.0.0.1", Arrays.copyOfRange(first, 7, first.length));
        assertEquals(Arrays.asList("10:{\"type\":\"sound\"}"), packets);
    }

    // ------------------------------------------------------------------

    private static String[] playerFields(String uuid, String name, int status) {
        Player player = new Player();
        player.uuid = uuid;
        player.name = name;
        player.gameStatus = status;
        return player.toArray();
    }

    /**
     * A join is a type 2 string packet carrying one player record, the same type the host's list
     * uses.
     */
    private static byte[] player(String uuid, String name, int status) {
        return PacketBuilder.buildStringPacket(2, JsonArrayUtil.toJsonArray(playerFields(uuid, name, status)));
    }

    /** What a transport hands TankServerLogic: the packet without its 'T'. */
    private static byte[] body(byte[] packet) {
        // The assert fails the test if a builder ever stops putting the marker first.
        assertEquals(PacketBuilder.MARKER, packet[0]);
        return Arrays.copyOfRange(packet, 1, packet.length);
    }

    private byte[] last() {
        return sent.get(sent.size() - 1);
    }

    /**
     * Byte 0 is the marker, so the type is byte 1.
     */
    private static int type(byte[] packet) {
        return packet[1];
    }

    private static String text(byte[] packet) {
        return JsonEscapeUtil.unescapeJsonSeparators(new String(packet, 2, packet.length - 2));
    }

    /**
     * Only the calls the tests check are recorded. Every other callback does nothing.
     */
    private final ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onSendByRole(byte[] data, String role) {
            sent.add(data);
        }

        @Override
        public void onGameInfo(String address, String json) {
            heard.add("info " + json);
        }

        @Override
        public void onPeerEvent(String value) {
            heard.add("players " + value);
        }

        @Override
        public void onPeerStatusChanged(String address) {
            heard.add("index " + address);
        }

        @Override
        public void onServicesReady(String address, String value) {
            heard.add("ready");
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
        }

        @Override
        public void onScanTimeout(boolean scanning, int type) {
        }

        @Override
        public void onConnectionStateChanged(String address, int status, String connectedAs, int connectType) {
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
        public void onPeerData(String address, String data) {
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
    };
}
