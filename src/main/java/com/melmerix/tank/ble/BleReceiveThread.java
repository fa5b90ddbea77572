package com.melmerix.tank.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melmerix.tank.control.YModemSender;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.skill.PacketBuilder;
import com.melmerix.tank.skill.TankServerLogic;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Looper thread for everything BleMessenger queues (what codes as in BleMessenger.sendAttack).
 * what 1 carries inbound BLE chunks: from a tank or UPAN they are cut into whole
 * "CC cmd len payload EE" frames (len + 4 bytes), or go as they are to the YModem sender while a
 * firmware update runs; from a phone they are joined until they end in "EOT", and the packet
 * after its leading 'T' goes to the client (from the host) or host (from a client) entry of
 * TankServerLogic. what 2..9 are the host's own commands.
 */
public class BleReceiveThread extends Thread {
	private static final byte[] END_SIGN = {(byte) 'E', (byte) 'O', (byte) 'T'};

	private BleGattManager gattManager;
	private Map<String, BlePeer> peerMap;
	private ConnectionListener listener;
	private TankServerLogic serverLogic;
	private YModemSender firmwareSender;

	private Handler handler;
	// partial frames / packets per address, only touched on this thread
	private Map<String, byte[]> cachedData = new HashMap<String, byte[]>();

	public BleReceiveThread(BleGattManager gattManager, Map<String, BlePeer> peerMap,
			ConnectionListener listener, TankServerLogic serverLogic, YModemSender firmwareSender) {
		this.gattManager = gattManager;
		this.peerMap = peerMap;
		this.listener = listener;
		this.serverLogic = serverLogic;
		this.firmwareSender = firmwareSender;
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (this) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dispatch(msg);
				}
			};
			notifyAll();
		}
		Looper.loop();
	}

	// waits until the looper of the started thread exists
	public synchronized Handler getHandler() {
		while (handler == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return handler;
	}

	private void dispatch(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 1:
			onData(data.getString("address"), data.getByteArray("data"));
			break;
		case 2:
			serverLogic.onServerAddress(data.getString("attackid"));
			break;
		case 3:
			serverLogic.forwardJsonCommand(data.getString("select"));
			break;
		case 4:
			serverLogic.updatePlayerGroups(data.getString("divide"));
			break;
		case 5:
			serverLogic.onServerSkillAttacked(data.getString("attackid"));
			break;
		case 6:
			serverLogic.onPlayerListUpdate();
			break;
		case 7:
			serverLogic.onReplayCommand();
			break;
		case 8:
			serverLogic.onServerGameOver();
			break;
		case 9:
			serverLogic.setSkillConfigured(data.getBoolean("config"));
			break;
		default:
			Logger.logInfo("unknown message:" + msg.what);
			break;
		}
	}

	private void onData(String address, byte[] bytes) {
		BlePeer peer = peerMap.get(address);
		if (peer == null) {
			Logger.logInfo("data from unknown device:" + address);
			return;
		}
		if (peer.connectedAs.equals("tank") || peer.connectedAs.equals("upan")) {
			if (firmwareSender.active) {
				firmwareSender.onData(bytes);
			} else {
				onTankData(address, bytes);
			}
		} else if (peer.connectedAs.equals("server") || peer.connectedAs.equals("client")) {
			onPhoneData(address, bytes, peer.connectedAs.equals("server"));
		} else {
			Logger.logInfo("no role for " + address);
		}
	}

	private void onTankData(String address, byte[] bytes) {
		byte[] buffer = HexUtil.concat(cachedData.remove(address), bytes);
		while (buffer.length > 0) {
			if ((buffer[0] & 0xFF) != 0xCC) {
				Logger.logInfo("not a frame start, dropped:" + HexUtil.toHex(buffer));
				return;
			}
			if (buffer.length < 3 || buffer.length < (buffer[2] & 0xFF) + 4) {
				cachedData.put(address, buffer);
				return;
			}
			int frameLength = (buffer[2] & 0xFF) + 4;
			serverLogic.onTankPacket(address, Arrays.copyOfRange(buffer, 0, frameLength));
			buffer = Arrays.copyOfRange(buffer, frameLength, buffer.length);
		}
	}

	private void onPhoneData(String address, byte[] bytes, boolean fromHost) {
		byte[] buffer = HexUtil.concat(cachedData.remove(address), bytes);
		int length = buffer.length;
		if (length < END_SIGN.length
				|| !Arrays.equals(Arrays.copyOfRange(buffer, length - END_SIGN.length, length), END_SIGN)) {
			cachedData.put(address, buffer);
			return;
		}
		if (length == END_SIGN.length || buffer[0] != PacketBuilder.MARKER) {
			Logger.logInfo("not a packet, dropped:" + HexUtil.toHex(buffer));
			return;
		}
		byte[] packet = Arrays.copyOfRange(buffer, 1, length - END_SIGN.length);
		if (fromHost) {
			serverLogic.onDataPacket(address, packet);
		} else {
			serverLogic.onCommandPacket(address, packet);
		}
	}
}
