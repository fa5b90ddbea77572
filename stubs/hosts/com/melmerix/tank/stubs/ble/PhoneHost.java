// Stands in for another phone hosting a room over Bluetooth (no Wi-Fi): it advertises the phone
// service ff34 with the room record as its name, offers ff34/ff03 as BleAdvertiser does, joins the
// chunks a joining phone writes into "EOT"-ended packets and answers them as the host's
// TankServerLogic does: its player list (its own player first) and settings, the game start.
package com.melmerix.tank.stubs.ble;

import android.os.Handler;
import android.os.Looper;

import com.melmerix.tank.ble.BleMessenger;
import com.melmerix.tank.data.Constants;
import com.melmerix.tank.data.PeerRecord;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.skill.PacketBuilder;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.JsonEscapeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneHost extends BleHost {
	private static final UUID ROOM_SERVICE = UUID.fromString(BleMessenger.PHONE_SERVICE_UUID);
	private static final UUID ROOM_DATA = UUID.fromString(BleMessenger.DATA_NOTIFY_UUID);
	private static final byte[] END = {'E', 'O', 'T'};

	/** The room's players by uuid, the host's own first. */
	public final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<String, Player>());
	/** What the host's settings page sends (packet 1); the host has no game devices. */
	private final JSONObject settings = new JSONObject();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable advertising = new Runnable() {
		@Override
		public void run() {
			advertise();
			handler.postDelayed(this, 500);
		}
	};
	private byte[] packet = new byte[0];
	// start acks counted as TankServerLogic.handlePlayerCount does (the host itself first)
	private int started;

	public PhoneHost(String address, String userId, String userName) {
		super(address, roomRecord(userName), -60, new byte[0], ROOM_SERVICE, ROOM_DATA, ROOM_DATA);
		Player me = new Player();
		me.uuid = userId;
		me.name = userName;
		me.isServer = 1;
		me.playerIndex = 1;
		me.tankType = 1;
		me.tankName = "Leo";
		players.put(me.uuid, me);
		try {
			settings.put("value", "5").put("group", "0").put("type", "0").put("time", "5").put("gameMode", "1");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The adapter name a host phone gets (TankService.setBluetoothName(1), team mode). */
	private static String roomRecord(String userName) {
		PeerRecord record = new PeerRecord();
		record.setIndex(1);
		record.setName(userName);
		record.setStatus(1);
		record.setAddress(Constants.NAME_FLAG);
		record.setData("0");
		return JsonEscapeUtil.escapeJsonSeparators(record.toString());
	}

	/** Hosts the room: advertises it, as a host phone does, until it stops. */
	public void host() {
		handler.post(advertising);
	}

	/** The host phone going away: no more advertising, the link drops and is not taken again. */
	public void stopHosting() {
		handler.removeCallbacks(advertising);
		switchOff();
	}

	/** The host's settings page changes a setting: it goes to the room (TeamSetting.sendSettingsToClients). */
	public synchronized void changeSetting(String key, String value) throws JSONException {
		settings.put(key, value);
		send(PacketBuilder.buildStringPacket(1, settings.toString()));
	}

	/** The host starts the game: the players' indexes go out (TankService.broadcastPlayerList). */
	public synchronized void startGame() throws JSONException {
		JSONObject indexes = new JSONObject();
		for (Player p : players.values()) {
			indexes.put(p.uuid, p.playerIndex);
		}
		started = 1;
		send(PacketBuilder.buildStringPacket(3, indexes.toString()));
	}

	/** Chunks the joining phone wrote to ff03, joined until they end in "EOT" (BleReceiveThread). */
	@Override
	protected void onWrite(byte[] chunk) {
		packet = HexUtil.concat(packet, chunk);
		if (packet.length > END.length && Arrays.equals(Arrays.copyOfRange(packet, packet.length - END.length, packet.length), END)) {
			byte[] whole = packet;
			packet = new byte[0];
			onFrame(Arrays.copyOfRange(whole, 0, whole.length - END.length));
		}
	}

	/** One packet 'T' type content from the joining phone (TankServerLogic.onCommandPacket). */
	@Override
	protected void onFrame(byte[] p) {
		String content = JsonEscapeUtil.unescapeJsonSeparators(new String(p, 2, p.length - 2));
		switch (p[1]) {
		case 1:
			// it asks for the settings
			send(PacketBuilder.buildStringPacket(1, settings.toString()));
			break;
		case 2:
			// its player: taken in (or its ready state kept) and the list goes back
			Player player = new Player();
			player.fromArray(JsonArrayUtil.parseStringArray(content));
			Player known = players.get(player.uuid);
			if (known != null) {
				known.gameStatus = player.gameStatus;
			} else {
				player.playerIndex = players.size() + 1;
				players.put(player.uuid, player);
			}
			sendPlayers();
			break;
		case 4:
			// its start ack: when all have answered, the game starts (packet 5)
			if (++started >= players.size()) {
				send(PacketBuilder.buildHeader(5));
				sendPlayers();
			}
			break;
		default:
			break;
		}
	}

	// the list as TankServerLogic.broadcastPlayerList sends it
	private void sendPlayers() {
		String list;
		synchronized (players) {
			list = players.values().stream().map(p -> JsonArrayUtil.toJsonArray(p.toArray())).collect(Collectors.joining(",", "[", "]"));
		}
		send(PacketBuilder.buildStringPacket(2, list));
	}

	/** A packet to the joining phone as notifications of ff03, ended by "EOT" (BleHeartbeatThread.sendToClient). */
	private void send(byte[] data) {
		notify(HexUtil.concat(data, END));
	}
}
