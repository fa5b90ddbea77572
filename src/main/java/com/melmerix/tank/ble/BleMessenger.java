/*
 * Bridges the app to Bluetooth LE in two roles: as a GATT server that advertises a phone service
 * and takes incoming devices through serverCallback, and as a GATT client that scans, connects and
 * subscribes to tanks, upan devices or other phones through gattCallback. Both paths record each
 * remote device as a BlePeer in peerMap, keyed by address, with a role string that later decides
 * routing and which role the listener is told about. Outgoing phone commands are posted as
 * numbered Handler messages to a BleReceiveThread, which is created only on the first client-side
 * connection, so the send methods just log until then. Received bytes from either path go to that
 * thread and straight to the listener. Losses in certain game states start a reconnect with a
 * five-second fallback timer.
 */
package com.melmerix.tank.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.control.YModemSender;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.skill.TankServerLogic;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleMessenger {
	/**
	 * 定义服务和特征的UUID
	 */
	public static String PHONE_SERVICE_UUID = "0000ff34-0000-1000-8000-00805f9b34fb";
	public static String DATA_NOTIFY_UUID = "0000ff03-0000-1000-8000-00805f9b34fb";
	public static String CONTROL_UUID = "0000ff12-0000-1000-8000-00805f9b34fb";

	public static String TANK_WRITE_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";
	public static String TANK_READ_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";

	/**
	 * Kept by reference from the constructor and handed to the heartbeat and receive threads;
	 * holds peers from both the server and client paths, keyed by device address.
	 */
	public Map<String, BlePeer> peerMap;
	/**
	 * Holds only incoming peers whose name isn't the upan name; used to decide whether a loss
	 * during a team game is reported, and cleared when advertising fails to start.
	 */
	public Map<String, BlePeer> clientPeerMap;

	private ConnectionListener listener;
	private Context context;

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Both fields are static, so constructing another BleMessenger replaces the advertiser and
	 * gatt manager seen by every instance.
	 */
	private static BleAdvertiser advertiser;
	private static BleGattManager gattManager;

	private YModemSender firmwareSender;
	private TankServerLogic serverLogic;

	private BleHeartbeatThread heartbeatThread;
	private BleReceiveThread receiveThread;

	private Player gameSession;
	private Timer reconnectTimer;
	private TimerTask reconnectTask;
	/**
	 * Checked before the reconnect timer is scheduled, and reset to 0 after a reconnect succeeds
	 * or the fallback disconnect runs.
	 */
	private int connectFlag;

	/**
	 * Address currently being retried after a loss, or empty when none; onDeviceConnected compares
	 * against it to tell a reconnect from a fresh connection.
	 */
	private String reconnectAddress;

	/**
	 * Each list is handed whole to gattManager; setPhoneServiceUuid, startTankService and
	 * startBloodService swap which set the client side uses.
	 */
	private List<BleCharacteristic> phoneCharacteristics;

	private List<BleCharacteristic> tankCharacteristics;
	private List<BleCharacteristic> bloodCharacteristics;
	public boolean advertisingSupported;

	/**
	 * serverCallback and gattCallback are field initializers, which run before this body, so they
	 * already exist when passed to the advertiser and gatt manager here.
	 */
	public BleMessenger(BluetoothManager bleManager,
			BluetoothAdapter bleAdapter, Context context,
			ConnectionListener listener, Map<String, BlePeer> peers,
			TankServerLogic serverLogic, YModemSender firmwareSender) {
		Logger.logInfo("BleMessenger");
		this.listener = listener;
		this.bluetoothManager = bleManager;
		this.bluetoothAdapter = bleAdapter;
		this.context = context;

		this.serverLogic = serverLogic;
		this.firmwareSender = firmwareSender;

		connectFlag = 0;
		reconnectAddress = "";
		reconnectTask = null;

		gameSession = TankApplication.getInstance().getPlayer();

		advertiser = null;
		heartbeatThread = null;
		receiveThread = null;
		// Advertising is enabled only when bleSupportLevel equals 3. Otherwise no advertiser is
		// created and startAdvertising always returns false.
		if (TankApplication.getInstance().bleSupportLevel == 3) {
			advertisingSupported = true;
		} else {
			advertisingSupported = false;
		}

		phoneCharacteristics = new ArrayList<BleCharacteristic>();
		tankCharacteristics = new ArrayList<BleCharacteristic>();
		bloodCharacteristics = new ArrayList<BleCharacteristic>();

		// Stored by reference, so peers added by the callbacks are visible to whoever supplied the
		// map.
		peerMap = peers;
		clientPeerMap = new HashMap<String, BlePeer>();
		Logger.logInfo("BleMessenger");

		if (advertisingSupported) {
			advertiser = new BleAdvertiser(PHONE_SERVICE_UUID, this.context,
					this.bluetoothAdapter, this.bluetoothManager,
					serverCallback);
		}

		Logger.logInfo("BleMessenger");
		gattManager = new BleGattManager(this.bluetoothAdapter, this.context,
				gattCallback, CONTROL_UUID);

		phoneCharacteristics.add(new BleCharacteristic("data_notify", UUID
				.fromString(DATA_NOTIFY_UUID), "notify"));

		tankCharacteristics.add(new BleCharacteristic("tank_write", UUID
				.fromString(TANK_WRITE_UUID), "write"));
		tankCharacteristics.add(new BleCharacteristic("tank_read", UUID
				.fromString(TANK_READ_UUID), "notify"));

		bloodCharacteristics.add(new BleCharacteristic("blood_write", UUID
				.fromString(TANK_WRITE_UUID), "read"));
		bloodCharacteristics.add(new BleCharacteristic("blood_write", UUID
				.fromString(TANK_READ_UUID), "notify"));
		Logger.logInfo("BleMessenger");
		// The client side starts with the tank characteristic set until one of the service setters
		// switches it.
		gattManager.setCharacteristics(tankCharacteristics);
	}

	/**
	 * Adds the phone notify characteristic to the advertiser on every call before starting; any
	 * exception returns false. A failed start clears clientPeerMap, while peerMap keeps its
	 * entries.
	 */
	public boolean startAdvertising() {
		Logger.logInfo("start advertising");
		if (advertisingSupported) {
			try {
				for (BleCharacteristic c : phoneCharacteristics) {
					advertiser.addCharacteristic(c.property, c.uuid, serverCallback);
				}
				boolean isAdvertising = advertiser.startAdvertising();

				if (!isAdvertising) {
					clientPeerMap.clear();
				}

				Logger.logInfo("isAdvertising--->" + isAdvertising);
				return isAdvertising;
			} catch (Exception e) {
				return false;
			}
		} else {
			Logger.logInfo("advertising the device not support");
			return false;
		}
	}

	public void stopAdvertising() {
		if (advertiser != null) {
			advertiser.stopAdvertising();
		}
	}

	/**************************************************************
	 * 手机端命令请求，使用异步队列发送
	 **************************************************************/
	public void sendAttack(String attackId) {

		// Each send method posts a Message whose what code tells the receive thread's handler
		// which command to build, here 2 with the id under "attackid". Nothing is queued or
		// retried when the thread doesn't exist yet.
		if (receiveThread != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("attackid", attackId);
			msg.setData(data);
			// 第1个命令码字节
			msg.what = 2;
			receiveThread.getHandler().sendMessage(msg);
		} else {
			Logger.logInfo("receive thread not start");
		}
	}

	/**
	 * Same pattern with code 5, reusing the "attackid" key.
	 */
	public void sendAttackAck(String attackId) {
		if (receiveThread != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("attackid", attackId);
			msg.setData(data);
			// 第1个命令码字节
			msg.what = 5;
			receiveThread.getHandler().sendMessage(msg);
		} else {
			Logger.logInfo("receive thread not start");
		}
	}

	/**
	 * Code 3, with the value under "select".
	 */
	public void sendSelect(String select) {
		if (receiveThread != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("select", select);
			msg.setData(data);
			// 第1个命令码字节
			msg.what = 3;
			receiveThread.getHandler().sendMessage(msg);
		} else {
			Logger.logInfo("receive thread not start");
		}
	}

	/**
	 * Code 4, with the value under "divide".
	 */
	public void sendDivide(String divide) {
		if (receiveThread != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("divide", divide);
			msg.setData(data);
			// 第1个命令码字节
			msg.what = 4;
			receiveThread.getHandler().sendMessage(msg);
		} else {
			Logger.logInfo("receive thread not start");
		}
	}

	/**
	 * Code 6, with no payload.
	 */
	public void refreshPlayerList() {
		if (receiveThread != null) {
			Logger.logInfo("玩家列表刷新");
			Message msg = new Message();
			// 第1个命令码字节
			msg.what = 6;
			receiveThread.getHandler().sendMessage(msg);
		} else {
			Logger.logInfo("receive thread not start");
		}
	}

	/**
	 * Code 7, with no payload.
	 */
	public void sendGameStart() {
		if (receiveThread != null) {
			Message msg = new Message();
			// 第1个命令码字节
			msg.what = 7;
			receiveThread.getHandler().sendMessage(msg);
		} else {
			Logger.logInfo("receive thread not start");
		}
	}

	/**
	 * Code 8, with no payload.
	 */
	public void sendGameEnd() {
		if (receiveThread != null) {
			Message msg = new Message();
			// 第1个命令码字节
			msg.what = 8;
			receiveThread.getHandler().sendMessage(msg);
		} else {
			Logger.logInfo("receive thread not start");
		}

	}

	/**
	 * Code 9, with the boolean under "config".
	 */
	public void sendConfig(boolean enable) {
		if (receiveThread != null) {
			Message msg = new Message();
			// 第1个命令码字节
			msg.what = 9;
			Bundle data = new Bundle();
			data.putBoolean("config", enable);
			msg.setData(data);
			receiveThread.getHandler().sendMessage(msg);
		} else {
			Logger.logInfo("receive thread not start");
		}
	}

	// 扫描设备
	public void scanForPeers(int timeout) {
		// The timeout is passed unchanged to the gatt manager before scanning is enabled;
		// onConnectionLost passes 15000.
		Logger.logInfo("scanForPeers--->" + timeout);
		gattManager.setScanTimeout(timeout);
		gattManager.setScanEnabled(true);
	}

	// 停止扫描
	public void stopScan() {
		Logger.logInfo("stopscanForPeripherals--->");
		gattManager.setScanEnabled(false);
	}

	// 使用手机的特征和服务UUID
	public void setPhoneServiceUuid() {
		Logger.logInfo("setPhoneSvcUuidBase");
		// Each of these three setters sets the characteristics before the service UUID.
		gattManager.setCharacteristics(phoneCharacteristics);
		gattManager.setServiceUuid(PHONE_SERVICE_UUID);
	}

	// 使用战甲的特征
	public void startTankService() {
		gattManager.setCharacteristics(tankCharacteristics);
		gattManager.setServiceUuid(CONTROL_UUID);
	}

	public void startBloodService() {
		gattManager.setCharacteristics(bloodCharacteristics);
		gattManager.setServiceUuid(CONTROL_UUID);
	}

	public void connectPeer(String remoteAddress) {
		gattManager.connect(remoteAddress);
	}

	/**
	 * 断开已知设备的通信
	 */
	public void disconnectPeerIfKnown(String remoteAddress) {
		// Only addresses already in peerMap are disconnected; a null map or an unknown address
		// does nothing, unlike disconnectPeer, which passes any address through.
		Logger.logInfo("remoteAddress-->" + remoteAddress + "peerMap-->"
				+ peerMap);
		if (peerMap == null) {
			return;
		} else {
			if (peerMap.containsKey(remoteAddress)) {
				Logger.logInfo("remoteAddress-->containkey");
				gattManager.disconnect(remoteAddress);
			}
		}

	}

	public void disconnectPeer(String remoteAddress) {
		gattManager.disconnect(remoteAddress);
	}

	// 断开除client以外的所有设备
	public void disconnectClientPeers() {
		if (peerMap == null) {
			return;
		}
		// Every peer whose role isn't "client" is disconnected, such as tank, upan and server
		// links, while incoming clients stay connected.
		if (peerMap.size() > 0) {
			for (Map.Entry m : peerMap.entrySet()) {
				BlePeer p = (BlePeer) m.getValue();
				if (!p.connectedAs.equals("client")) {
					String address = (String) m.getKey();
					gattManager.disconnect(address);
				}
			}
		}
	}

	/**************************************************************
	 * 透传设备命令请求，使用异步队列接受
	 **************************************************************/

	private void onDataReceived(String fromAddress, UUID serviceCharacteristic,
			byte[] messageBytes) {
		Logger.logInfo(new String(messageBytes));
		// Every payload takes two routes: code 1 to the receive thread with the sender address and
		// raw bytes, and straight to the listener whether or not the thread exists.
		if (receiveThread != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("address", fromAddress);
			data.putByteArray("data", messageBytes);
			msg.setData(data);
			msg.what = 1;
			receiveThread.getHandler().sendMessage(msg);
		} else {
			Logger.logInfo("receive thread not start");
		}

		listener.onDataReceived(fromAddress, messageBytes);
	}

	public String writeToPeer(String remoteAddress, byte[] messageBytes) {
		Logger.logInfo("remoteAddress:" + remoteAddress + "messageBytes:"
				+ HexUtil.toHex(messageBytes));
		// A peer is written to only if it exists, its connectType isn't 1 and its transport flag
		// is set; the result is whatever enqueueMessage returns, otherwise the empty string.
		BlePeer p = peerMap.get(remoteAddress);
		if (p != null && p.connectType != 1 && p.transport) {
			return p.enqueueMessage(messageBytes);
		}
		Logger.logInfo("peer is null");
		return "";
	}

	/**
	 * 向指定角色的所有设备发送数据
	 */
	public void broadcastToRole(byte[] messageBytes, String role) {
		// Applies the same connectType and transport checks as writeToPeer, then enqueues to each
		// peer whose role matches exactly; enqueue results are dropped and clientAddress only
		// feeds the log line.
		String clientAddress = "";
		for (Map.Entry m : peerMap.entrySet()) {
			BlePeer p = (BlePeer) m.getValue();
			Logger.logInfo("address:" + m.getKey() + " transport:"
					+ p.transport + " role:" + p.connectedAs);
			if (p.connectType != 1) {
				if (p.transport) {
					if (p.connectedAs.equals(role)) {
						clientAddress = (String) m.getKey();
						p.enqueueMessage(messageBytes);
						Logger.logInfo("role:" + role + " address:"
								+ clientAddress + " data:"
								+ HexUtil.toHex(messageBytes));

					}

				}
			}

		}

	}

	/**
	 * 启动心跳
	 */
	public void startHeartbeat() {
		// The null check keeps a second call from starting another thread; the thread receives the
		// current advertiser, which is null when advertising is unsupported.
		if (heartbeatThread == null) {
			heartbeatThread = new BleHeartbeatThread(gattManager, peerMap,
					listener, 70);
			heartbeatThread.setAdvertiser(advertiser);
			heartbeatThread.startWriting();
			heartbeatThread.start();
		}
	}

	public void stopHeartbeat() {
		if (heartbeatThread != null) {
			// Asks the thread to stop writing and leaves heartbeatThread set.
			heartbeatThread.stopWriting();
		}
	}

	public void quitReceiveLooper() {
		if (receiveThread != null) {
			// Quits the looper behind the receive handler; receiveThread itself stays non-null.
			receiveThread.getHandler().getLooper().quit();
		}
	}

	/**
	 * Events from the advertised GATT server side, where remote devices connect in to this phone.
	 */
	BleServerCallback serverCallback = new BleServerCallback() {
		@Override
		public void onConnectionStateChange(String remoteAddress, int status, int newState) {
			Logger.logInfo(remoteAddress);
			BlePeer p = new BlePeer(remoteAddress);
			BluetoothDevice device = bluetoothAdapter
					.getRemoteDevice(remoteAddress);
			Logger.logInfo("remoteDevice---->" + device.getName() + "status:"
					+ status + "newStatus:" + newState);
			// On connect, an unknown address is classified by device name and stored; the listener
			// then hears 102 with that role.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (!peerMap.containsKey(remoteAddress)) {
					// The exact device name "Melmerix-upan" decides the role; every other incoming
					// device is a client. Upan peers are kept out of clientPeerMap.
					if ("Melmerix-upan".equals(device.getName())) {
						p.connectedAs = "upan";
					} else {
						p.connectedAs = "client";
					}
					Logger.logInfo("peerMap---->" + peerMap.size());
					// transportFrom marks the incoming direction live; transportTo waits for
					// onNotifyRequest.
					p.transportFrom = true;
					peerMap.put(remoteAddress, p);

					if (!"Melmerix-upan".equals(device.getName())) {
						clientPeerMap.put(remoteAddress, p);
					}

					// Refreshes the heartbeat thread's advertiser reference after a new peer
					// joins.
					if (heartbeatThread != null) {
						heartbeatThread.setAdvertiser(advertiser);
					}

				}

				if (p.connectedAs.equals("client")) {
					listener.onConnectionStateChanged(remoteAddress, 102, "client", 0);
				} else if (p.connectedAs.equals("upan")) {
					listener.onConnectionStateChanged(remoteAddress, 102, "upan", 0);
				}

			} else {
				// On any other state the stored peer loses both transport flags but stays in
				// peerMap, so the same address connecting again isn't re-added or reclassified.
				if (peerMap.containsKey(remoteAddress)) {
					p = peerMap.get(remoteAddress);
					p.transportFrom = false;
					p.transportTo = false;
				}

				// 组队模式下且游戏开始
				if ((TankApplication.getInstance().gameStatus == GameStatus.GAME_STATUS_PLAY)
						&& (TankApplication.getInstance().gameMode == GameMode.GAME_MODE_TEAM)) {
					// During a team game only addresses in clientPeerMap are reported as lost, so
					// upan devices and peers never seen as clients are dropped without a callback.
					if (!clientPeerMap.containsKey(remoteAddress)) {
						Logger.logInfo("the new device when playing not report");
						return;
					}
				}
				Logger.logInfo("p.ConnectedAs-->" + p.connectedAs);
				// Any role other than upan is reported as a client loss with 103.
				if (p.connectedAs.equals("upan")) {
					listener.onConnectionStateChanged(remoteAddress, 103, "upan", 0);
				} else {
					listener.onConnectionStateChanged(remoteAddress, 103, "client", 0);
				}

			}
		}

		@Override
		public void onMessageReceived(String remoteAddress, UUID serviceCharacteristic,
				byte[] messageBytes) {
			Logger.logInfo("incomingMissive:address:" + remoteAddress
					+ " data:" + HexUtil.toHex(messageBytes));
			onDataReceived(remoteAddress, serviceCharacteristic, messageBytes);
		}

		// 发送消息
		@Override
		public void onNotifyRequest(String remoteAddress, UUID serviceCharacteristic) {
			Logger.logInfo("from handleNotifyRequest, initiate sending messages");
			// A remote subscribing to notifications is reported as 101 client, and transportTo
			// marks the outgoing direction usable.
			BlePeer p = peerMap.get(remoteAddress);
			listener.onConnectionStateChanged(remoteAddress, 101, "client", 0);
			p.updateActivity();
			p.transportTo = true;
		}

		@Override
		public void onAdvertiseStatus(boolean status) {
			// 上报广播是否正常
			listener.onEnabledChanged(status);
		}

		@Override
		public void onReadRequest(String remoteAddress, UUID serviceCharacteristic) {
			Logger.logInfo("prepReadCharacteristic");
		}
	};

	/**
	 * Events from this phone acting as a GATT client: scans, outgoing connections, subscriptions
	 * and notifications.
	 */
	BleGattCallback gattCallback = new BleGattCallback() {

		@Override
		public void onScanStatus(boolean status) {
			listener.onScanTimeout(status, 0);
		}

		@Override
		public void onDeviceEvent(BluetoothDevice device, int newState, String address) {

			listener.onDeviceFound(device, newState, address);

		}

		@Override
		public void onSubscribeSuccess(String remoteAddress, UUID serviceCharacteristic) {
			Logger.logInfo("subscribeSuccess:" + remoteAddress);
			// Subscription completing is reported as 101. A name containing the upan name wins
			// over the stored role, and a peer with an empty role is reported as server.
			BlePeer p = peerMap.get(remoteAddress);
			Logger.logInfo("role--->" + p.connectedAs);

			BluetoothDevice device = bluetoothAdapter
					.getRemoteDevice(remoteAddress);

			// Here the name is matched with contains, so any name holding "Melmerix-upan" counts as
			// a upan.
			if (device.getName() != null && device.getName().contains("Melmerix-upan")) {
				// u盘成功连接进入
				listener.onConnectionStateChanged(remoteAddress, 101, "upan", 0);
			} else {
				if (TextUtils.isEmpty(p.connectedAs)) {
					Logger.logInfo("subscribeSuccess:" + p.connectedAs);
					listener.onConnectionStateChanged(remoteAddress, 101, "server", 0);
				} else {
					listener.onConnectionStateChanged(remoteAddress, 101, p.connectedAs,
							0);
				}
			}
			// For client-side peers, the incoming direction is marked live only once subscription
			// succeeds.
			p.transportFrom = true;
		}

		@Override
		public void onMessageReceived(String remoteAddress, UUID serviceCharacteristic,
				byte[] messageBytes) {
			onDataReceived(remoteAddress, serviceCharacteristic, messageBytes);

		}

		@Override
		public void onDeviceConnected(String remoteAddress, DeviceType typeDevice) {
			// 判断是新连接的还是断连后的重新连接
			synchronized (BleMessenger.this) {
				// Matching reconnectAddress means the retry succeeded, so the pending timer and
				// task are cancelled and cleared; the timer task takes the same lock, so the two
				// don't interleave, and the existing peer entry is reused.
				if (remoteAddress.equals(reconnectAddress)) {
					Logger.logInfo("reconnectAddress:" + remoteAddress);
					connectFlag = 0;
					reconnectAddress = "";
					reconnectTimer.cancel();
					reconnectTask.cancel();
					reconnectTimer = null;
					reconnectTask = null;

					// Only upan and tank reconnects report 101 and resubscribe TANK_READ_UUID; a
					// phone reconnect reports nothing here and still returns.
					if (typeDevice == DeviceType.DEVICE_TYPE_UPAN) {
						Logger.logInfo("U盘重连进入-->device type upan"
								+ remoteAddress);
						listener.onConnectionStateChanged(remoteAddress, 101, "upan", 0);

						// 手动订阅读特征
						gattManager.subscribe(remoteAddress,
								UUID.fromString(TANK_READ_UUID));

					} else if (typeDevice == DeviceType.DEVICE_TYPE_TANK) {
						Logger.logInfo("战甲重连进入-->device type tank"
								+ remoteAddress);
						listener.onConnectionStateChanged(remoteAddress, 101, "tank", 0);

						// 手动订阅读特征
						gattManager.subscribe(remoteAddress,
								UUID.fromString(TANK_READ_UUID));
					}

					return;
				}
			}
			// The first connection to an address stores a peer with a role from the device type;
			// an unrecognised type leaves the role at BlePeer's default.
			if (!peerMap.containsKey(remoteAddress)) {

				BlePeer p = new BlePeer(remoteAddress);

				if (typeDevice == DeviceType.DEVICE_TYPE_PHONE) {
					p.connectedAs = "server";
				} else if (typeDevice == DeviceType.DEVICE_TYPE_TANK) {
					p.connectedAs = "tank";
				} else if (typeDevice == DeviceType.DEVICE_TYPE_UPAN) {
					p.connectedAs = "upan";
				}

				peerMap.put(remoteAddress, p);
			}

			// The receive thread is created lazily on the first client-side connection and shared
			// by every later peer; the phone send methods depend on it.
			if (receiveThread == null) {
				receiveThread = new BleReceiveThread(gattManager, peerMap,
						listener, serverLogic, firmwareSender);
				receiveThread.start();
				Logger.logInfo("receive data thread is started");
			}

			// Marks the peer active and ready for outgoing data, then subscribes to
			// DATA_NOTIFY_UUID for phones or TANK_READ_UUID for tanks and upan devices.
			BlePeer p = peerMap.get(remoteAddress);
			p.updateActivity();
			p.transportTo = true;
			if (typeDevice == DeviceType.DEVICE_TYPE_PHONE) {
				Logger.logInfo("device type phone" + remoteAddress);
				listener.onConnectionStateChanged(remoteAddress, 102, "server", 0);
				// 订阅数据通知特征
				gattManager.subscribe(remoteAddress,
						UUID.fromString(DATA_NOTIFY_UUID));
			} else if (typeDevice == DeviceType.DEVICE_TYPE_TANK) {
				Logger.logInfo("device type tank" + remoteAddress);
				// IDLE is one of the statuses in which a later tank loss is retried instead of
				// reported at once.
				TankApplication.getInstance().gameStatus = GameStatus.GAME_STATUS_IDLE;
				listener.onConnectionStateChanged(remoteAddress, 102, "tank", 0);

				// 手动订阅读特征
				gattManager.subscribe(remoteAddress,
						UUID.fromString(TANK_READ_UUID));
			} else if (typeDevice == DeviceType.DEVICE_TYPE_UPAN) {
				Logger.logInfo("device type upan" + remoteAddress);
				listener.onConnectionStateChanged(remoteAddress, 102, "upan", 0);

				// 手动订阅读特征
				gattManager.subscribe(remoteAddress,
						UUID.fromString(TANK_READ_UUID));
			}

		}

		// 断开通信
		@Override
		public void onConnectionLost(String reAddress) {

			// An address not in peerMap marks the network unavailable and restarts scanning with
			// the tank characteristics.
			BlePeer p = peerMap.get(reAddress);
			Logger.logInfo("p-->" + p);
			if (p == null) {
				TankApplication.getInstance().networkAvailable = false;// 通信断开
				stopScan();
				scanForPeers(15000); // 扫描15秒
				startTankService();
				return;
			}

			Logger.logInfo("gameState:"
					+ TankApplication.getInstance().gameStatus
					+ " connectFlag:" + connectFlag);
			// Losses in PLAY, SETTING, DIE, IDLE or OVER go to the retry branch; any other status
			// reports 103 at once with the stored role. Example: a tank dropping in IDLE is
			// retried, while one dropping in NONE is reported and gameStatus set to NONE.
			if (TankApplication.getInstance().gameStatus != GameStatus.GAME_STATUS_PLAY
					&& TankApplication.getInstance().gameStatus != GameStatus.GAME_STATUS_SETTING
					&& TankApplication.getInstance().gameStatus != GameStatus.GAME_STATUS_DIE
					&& TankApplication.getInstance().gameStatus != GameStatus.GAME_STATUS_IDLE
					&& TankApplication.getInstance().gameStatus != GameStatus.GAME_STATUS_OVER) {
				if (p.connectedAs.equals("server")) {
					Logger.logInfo("ASSERVER ");
					listener.onConnectionStateChanged(reAddress, 103, "server", 0);
				} else if (p.connectedAs.equals("tank")) {
					Logger.logInfo("tankde-----");
					TankApplication.getInstance().gameStatus = GameStatus.GAME_STATUS_NONE;
					listener.onConnectionStateChanged(reAddress, 103, "tank", 0);
				} else if (p.connectedAs.equals("upan")) {
					Logger.logInfo("upande-----");
					listener.onConnectionStateChanged(reAddress, 103, "upan", 0);
				}
			} else {
				// Records the address and calls connectPeer straight away. The TimerTask is built
				// only if none exists, and an already pending task means nothing new is scheduled,
				// so repeated losses don't stack timers. If the reconnect lands first,
				// onDeviceConnected cancels the task; otherwise it runs onDisconnected for
				// whatever reconnectAddress holds then.
				reconnectAddress = reAddress;
				connectPeer(reconnectAddress);
				boolean alreadyScheduled = reconnectTask != null;
				if (reconnectTask == null) {
					reconnectTask = new TimerTask() {
						@Override
						public void run() {
							Logger.logInfo("reconnect");
							synchronized (BleMessenger.this) {
								onDisconnected(reconnectAddress);
							}
						}
					};
				}
				if (connectFlag == 0 && !alreadyScheduled) {
					if (reconnectTimer == null) {
						reconnectTimer = new Timer();
					}
					// Fires onDisconnected 5000 ms after the loss, on the Timer's own thread.
					// connectFlag is only ever set to 0 in this class, so this branch runs on
					// every loss in a retry state unless a task is already pending.
					reconnectTimer.schedule(reconnectTask, 5 * 1000);
				}
			}
		}
	};

	/**
	 * Fallback when a retry didn't complete in time; it runs on the Timer thread, so the listener
	 * hears it there. A peer missing from peerMap leaves the timer and all retry state untouched.
	 * Otherwise the timer and task are cleared, retry state is reset, and 103 is reported with the
	 * stored role, while the peer stays in peerMap.
	 */
	private void onDisconnected(String remoteAddress) {
		Logger.logInfo("connectFlag:" + connectFlag);
		BlePeer p = peerMap.get(remoteAddress);
		if (p == null) {
			return;
		}

		if (reconnectTimer != null) {
			reconnectTimer.cancel();
			reconnectTimer = null;
		}

		if (reconnectTask != null) {
			reconnectTask.cancel();
			reconnectTask = null;
		}

		// 关闭整个gatt资源
		gattManager.close();
		connectFlag = 0;
		Logger.logInfo("disconnectInvokeCallback:" + remoteAddress
				+ "connectFlag:" + connectFlag + "p.ConnectedAs:"
				+ p.connectedAs);
		reconnectAddress = "";
		// A tank loss also resets gameStatus to NONE, the same as the immediate path in
		// onConnectionLost.
		if (p.connectedAs.equals("server")) {
			listener.onConnectionStateChanged(remoteAddress, 103, "server", 0);
		} else if (p.connectedAs.equals("tank")) {
			TankApplication.getInstance().gameStatus = GameStatus.GAME_STATUS_NONE;
			Logger.logInfo("战甲断了");
			listener.onConnectionStateChanged(remoteAddress, 103, "tank", 0);
		} else if (p.connectedAs.equals("upan")) {
			Logger.logInfo("upan----" + GameStatus.GAME_STATUS_NONE);
			listener.onConnectionStateChanged(remoteAddress, 103, "upan", 0);
		}
	}

}
