/*
 * Runs as a bound Android service that holds every link of the tank game: BLE links to tanks, UPAN
 * devices and other phones, and on Wi-Fi a UDP scan or broadcast plus TCP sockets to other phones.
 * Screens bind through LocalBinder and set a DeviceListener with setCallback, startScanning or
 * restartDiscovery. They then call the send and game methods, which turn CommandBuilder hex
 * strings or PacketBuilder packets into bytes and route them by device type, by the host or client
 * role and by app.onWifi. Events from every transport come back through one ConnectionListener,
 * which updates app settings and the shared peers map before passing them to the DeviceListener.
 * The disconnect and sync methods keep each player on one active transport and report a lost side
 * only when no active link remains.
 */
package com.melmerix.tank.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.BleMessenger;
import com.melmerix.tank.ble.ConnectionListener;
import com.melmerix.tank.callback.DeviceListener;
import com.melmerix.tank.control.CommandBuilder;
import com.melmerix.tank.control.YModemSender;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.Constants;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.data.PeerRecord;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.skill.PacketBuilder;
import com.melmerix.tank.skill.TankServerLogic;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.model.Upan;
import com.melmerix.tank.net.tcp.SocketClient;
import com.melmerix.tank.net.tcp.SocketServer;
import com.melmerix.tank.net.udp.UdpManager;
import com.melmerix.tank.net.udp.UdpPeerManager;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.JsonEscapeUtil;
import com.melmerix.tank.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TankService extends Service {
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private Timer pollTimer;
    private TimerTask pollTask;
    private com.baidu.location.LocationClient locationClient = null;
    private TankApplication app;
    /**
     * Keyed by device address. The same map is handed to serverLogic, bleMessenger and the socket
     * and UDP managers, so entries they add or remove show up here. connectType 0 is used for BLE
     * links and 1 for Wi-Fi links, and the transport flag marks which link of a player is active.
     */
    public Map<String, BlePeer> peers;
    private boolean bleSupported;
    /**
     * Built in initialize only when the adapter is on and BLE is supported, and otherwise by
     * startScanning or prepareScan. Many methods below call it without a null check, so one of
     * these must have run first.
     */
    private BleMessenger bleMessenger;
    private UdpManager udpScanner;
    private DeviceListener gameCallback;
    private com.melmerix.tank.control.CommandBuilder commandBuilder;
    public TankServerLogic serverLogic;
    private Context context;
    /**
     * Taken from app.getPlayers() once in initialize. removePeerPlayer deletes leavers from it,
     * and broadcastPlayerList and handleAttack read it.
     */
    private Map<String, Player> gamePlayers;
    private Map<String, Upan> upanDevices;
    private UdpPeerManager udpBroadcaster;
    private SocketClient socketClient;
    private SocketServer socketServer;
    /**
     * All three addresses start as empty strings in initialize, so the equals calls in the connect
     * handler never see null.
     */
    private String phoneAddress;
    private String hostAddress;
    private String tankAddress;
    private Player localPlayer;
    /**
     * Last raw value passed to updateLife; startLifeSync sends it again.
     */
    private int life;
    public String lastSkillId;
    /**
     * Set by startRollCode and cleared by the first roll code reply, so only that reply reaches
     * the callback.
     */
    public boolean rollCodeActive;
    private Timer rollCodeTimer;
    private TimerTask rollCodeTask;
    public Map<String, Player> players;
    private int aiTankLife = 100;
    private int maxPlayers = 4;
    private boolean inBackground;
    /**
     * Created on the first getPendingUpans call. handleUpanDisconnect clears all UPAN state only
     * when this list holds entries.
     */
    private List<String> pendingUpans;
    public YModemSender hardwareUpdater;
    private android.media.MediaPlayer mediaPlayer;
    private final LocalBinder localBinder = new LocalBinder();
    /**
     * This one listener is given to serverLogic, bleMessenger and the Wi-Fi managers. Most
     * callbacks forward straight to gameCallback, which must be set before any event arrives.
     */
    private ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onEnabledChanged(boolean flag) {
        }

        @Override
        public void onScanTimeout(boolean flag, int i) {
            Logger.logInfo("scan time out");
            gameCallback.showNotFoundDialog(flag, i);
        }

        @Override
        public void onConnectionStateChanged(String uuid, int status, String connectedAs, int connectType) {
            // 102 is logged as negotiating, 101 as connected and 103 as disconnected. Any other
            // status skips these branches and is only reported.
            if (status == 102) {
                bleMessenger.startHeartbeat();
                Logger.logInfo((new StringBuilder("negotiating connection with ")).append(uuid).toString());
            } else if (status == 101) {
                Logger.logInfo((new StringBuilder("connected to ")).append(uuid).append("role---").append(connectedAs).toString());
                // Only a client sends its player list, and only to the phone or host it asked to
                // connect to. sendTypedData picks the transport from connectType: 1 uses the
                // socket client and 0 the BLE server role.
                if (!isServerRole() && (phoneAddress.equals(uuid) || hostAddress.equals(uuid)))
                    sendPlayerData(uuid, connectType);
            } else if (status == 103) {
                Logger.logInfo((new StringBuilder("disconnected from ")).append(uuid).append("role:").append(connectedAs).append("type:").append(connectType).toString());
                if (connectedAs.equals("tank")) ;
                // handleDisconnect returns false when the player is still reachable on another
                // link or when other clients remain, and the drop is then kept from gameCallback.
                if (!handleDisconnect(uuid, connectedAs, connectType)) {
                    Logger.logInfo("more than two players, not report disconnect to server");
                    return;
                }
            }
            // Reached for 101, 102, any other status and every disconnect that handleDisconnect
            // lets through.
            gameCallback.onDeviceConnectionStatus(uuid, status, connectedAs);
        }

        @Override
        public void onPeerEvent(String uuid) {
            gameCallback.onPlayerListUpdate(uuid);
        }

        @Override
        public void onPeerStatusChanged(String uuid) {
            gameCallback.onPeerStatusChanged(uuid);
        }

        @Override
        public void onServicesReady(String uuid, String data) {
            Logger.logInfo("service ready all");
            // Reports the stored tankAddress, not the uuid of the device whose services became
            // ready.
            gameCallback.onServicesReady(tankAddress);
        }

        @Override
        public void onPeerCommand(String uuid, String data) {
            gameCallback.onPeerCommand(uuid, data);
        }

        @Override
        public void onPeerMessage(String uuid, String data) {
            gameCallback.onPeerMessage(uuid, data);
        }

        @Override
        public void onGameOver(String uuid, String data) {
            Logger.logInfo("server Game over");
            gameCallback.onGameOver(uuid, data);
        }

        @Override
        public void onRollCodeReceived(String uuid, byte data[]) {
            // Any reply ends the 200 ms resend loop of startRollCode, even when the flag is
            // already cleared.
            releaseTimers();
            Logger.logInfo((new StringBuilder("isRollCode--")).append(rollCodeActive).toString());
            // Replies that arrive after the flag is cleared are dropped.
            if (rollCodeActive) {
                rollCodeActive = false;
                gameCallback.onRollCodeReceived(uuid, data);
            }
        }

        // Keys map as "value" to scoreTarget, "type" to gameType and "time" to gameMinutes. Group 0
        // means no groups, and any other value means two groups. On a parse error, fields read
        // before it stay set and the callback still runs.
        @Override
        public void onGameInfo(String uuid, String playerJson) {
            try {
                JSONObject json = new JSONObject(playerJson);
                int group = json.getInt("group");
                app.scoreTarget = json.getInt("value");
                app.gameType = json.getInt("type");
                app.gameMinutes = json.getInt("time");
                Logger.logInfo((new StringBuilder("tankApplication.gameType:")).append(app.gameType).toString());
                if (group == 0)
                    app.gameGroup = GameGroup.GAME_GROUP_NONE;
                else
                    app.gameGroup = GameGroup.GAME_GROUP_TWO;
                Logger.logInfo((new StringBuilder("tankApplication.gameGroupMode:")).append(app.gameGroup).toString());
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            gameCallback.onGameInfo(uuid, playerJson);
        }

        @Override
        public void onSendByRole(byte data[], String role) {
            sendByRole(data, role);
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, String uuid) {
            gameCallback.onDeviceFound(device, rssi, uuid);
        }

        @Override
        public void onPeerData(String uuid, String data) {
            gameCallback.onPeerData(uuid, data);
        }

        @Override
        public void onTankData(String uuid, byte data[]) {
            Logger.logInfo((new StringBuilder("data:")).append(HexUtil.toHex(data)).toString());
            gameCallback.onDataReceived(uuid, data);
        }

        @Override
        public void onSendToPhone(String uuid, byte data[]) {
            // Goes through sendData as a phone, so the Wi-Fi or BLE choice follows app.onWifi.
            sendData(uuid, data, DeviceType.DEVICE_TYPE_PHONE);
        }

        @Override
        public void onDataReceived(String uuid, byte data[]) {
        }
    };
    /**
     * Registered in startLocation. It is unregistered by LocationReceiver after the first good
     * fix, or by onDestroy.
     */
    public com.baidu.location.BDLocationListener locationListener = new LocationReceiver();

    public TankService() {
    }

    public IBinder onBind(Intent intent) {
        Logger.logInfo("onBind");
        // Returns the same binder every time; bound callers reach this instance through
        // getService.
        return localBinder;
    }

    public void onCreate() {
        Logger.logInfo("onCreate");
        super.onCreate();
        // All state is set up once here, before the first client binds.
        initialize();
    }

    public int onStartCommand(Intent intent, int flags, int extra) {
        Logger.logInfo("onStartCommand");
        return super.onStartCommand(intent, flags, extra);
    }

    public void onDestroy() {
        super.onDestroy();
        // Teardown runs in this order: resend timers, scan polling, music, location, Wi-Fi servers
        // and clients, and last the BLE heartbeat, receive looper, client links and advertising.
        // The BLE part is skipped when no messenger was ever built.
        releaseTimers();
        cancelPolling();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        closeConnections();
        if (bleMessenger == null) {
            Logger.logInfo("bleMessenger is null");
            return;
        } else {
            bleMessenger.stopHeartbeat();
            bleMessenger.quitReceiveLooper();
            bleMessenger.disconnectClientPeers();
            bleMessenger.stopAdvertising();
            return;
        }
    }

    public boolean onUnbind(Intent intent) {
        Logger.logInfo("onUnbind");
        return super.onUnbind(intent);
    }

    private void initialize() {
        context = this;
        app = TankApplication.getInstance();
        localPlayer = app.getPlayer();
        // nextInt(0xfff) yields a value from 0 to 4094, chosen anew on each service start.
        app.practiceAttackId = (new Random()).nextInt(0xfff);
        app.replayCount = 0;
        app.gameStatus = GameStatus.GAME_STATUS_NONE;
        commandBuilder = new CommandBuilder();
        phoneAddress = "";
        hostAddress = "";
        tankAddress = "";
        // peers must exist before serverLogic and the messenger are built, since both take this
        // map.
        peers = new ConcurrentHashMap();
        gamePlayers = app.getPlayers();
        serverLogic = new TankServerLogic(context, peers, listener);
        hardwareUpdater = new YModemSender(context, tankAddress);
        initBluetooth();
        // Without an enabled adapter and BLE support no messenger is made here.
        // setBluetoothName(1) first publishes this phone's name record with status 1.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && bleSupported) {
            if (setBluetoothName(1)) {
                Logger.logInfo("set blue name ok");
                Logger.logInfo((new StringBuilder("name:")).append(bluetoothAdapter.getName()).toString());
            } else
                Logger.logInfo("set name error");
            bleMessenger = new BleMessenger(bluetoothManager, bluetoothAdapter, context, listener, peers, serverLogic, hardwareUpdater);
        }
        // players is this service's own empty map, separate from app's player map held in
        // gamePlayers.
        players = new HashMap();
        startLocation();
    }

    /**
     * app.bleSupportLevel ends as 1 below API 18, 2 with BLE, and 3 on API 21 or later when
     * multiple advertisement is supported. enable() in the condition also asks the adapter to
     * turn on.
     */
    private void initBluetooth() {
        Logger.logInfo((new StringBuilder("bleChecker:")).append(android.os.Build.VERSION.SDK_INT).toString());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            bleSupported = true;
            app.bleSupportLevel = 2;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Logger.logInfo("support master & slaver");
                if (bluetoothAdapter != null && bluetoothAdapter.enable() && bluetoothAdapter.isMultipleAdvertisementSupported())
                    app.bleSupportLevel = 3;
            }
            Logger.logInfo((new StringBuilder("bleSupport:")).append(app.bleSupportLevel).toString());
        } else {
            // Below API 18 there is no BluetoothManager; bleSupported false keeps initialize from
            // building a messenger.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bleSupported = false;
            app.bleSupportLevel = 1;
        }
        if (bluetoothAdapter != null)
            app.bluetoothAddress = bluetoothAdapter.getAddress();
    }

    public void setGameMode(GameMode gamemode) {
        app.gameMode = gamemode;
    }

    public String getTankAddress() {
        return tankAddress;
    }

    /**
     * Failures while building or sending are logged and swallowed. A null payload from
     * buildPlayerData skips the send, but the update is still logged.
     */
    private void sendPlayerData(String address, int mode) {
        try {
            byte payload[] = buildPlayerData();
            if (payload != null)
                sendTypedData(address, payload, mode);
            Logger.logInfo("player update");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void broadcastPlayerUpdate(int mode) {
        Logger.logInfo("player update");
        // Sends only a bare type 1 header to the server role. The address is empty because
        // sendTypedData does not use it.
        sendTypedData("", PacketBuilder.buildHeader(1), mode);
    }

    /**
     * Turns app's player array into a JSON array string inside a type 2 string packet. It returns
     * null when conversion fails, and callers treat null as nothing to send.
     */
    private byte[] buildPlayerData() {
        try {
            String list[] = app.getPlayerArray();
            String playerData;
            JSONArray playerJsonArray = new JSONArray(JsonArrayUtil.toJsonArray(list));
            playerData = playerJsonArray.toString();
            Logger.logInfo(playerData);
            return PacketBuilder.buildStringPacket(2, playerData);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * The callback is stored first so onReadyChanged(false) can reach it when enable() fails.
     */
    public void startScanning(DeviceListener callback, int timeout) {
        gameCallback = callback;
        // enable() is true when the adapter is already on or turning it on has begun.
        if (bluetoothAdapter.enable()) {
            if (bleMessenger == null)
                bleMessenger = new BleMessenger(bluetoothManager, bluetoothAdapter, context, listener, peers, serverLogic, hardwareUpdater);
            // Same setup as prepareScan, followed by a scan with the given timeout.
            bleMessenger.startTankService();
            bleMessenger.scanForPeers(timeout);
        } else {
            gameCallback.onReadyChanged(false);
        }
    }

    /**
     * Gets the BLE link ready for tanks (messenger built, tank service and characteristics chosen)
     * without scanning yet; startScanning starts the scan later.
     */
    public void prepareScan() {
        if (bluetoothAdapter.enable()) {
            if (bleMessenger == null)
                bleMessenger = new BleMessenger(bluetoothManager, bluetoothAdapter, context, listener, peers, serverLogic, hardwareUpdater);
            bleMessenger.startTankService();
        }
    }

    public void setCallback(DeviceListener callback) {
        gameCallback = callback;
    }

    public DeviceListener getCallback() {
        return gameCallback;
    }

    /**
     * On Wi-Fi discovery runs over UDP; otherwise a 30000 ms BLE scan is started on a new thread.
     */
    public void startDiscovery() {
        if (app.onWifi)
            startUdpScan();
        else
            (new Thread() {
                public void run() {
                    // Runs off the calling thread and needs bleMessenger to exist. The phone
                    // service UUID is set before the scan starts.
                    bleMessenger.setPhoneServiceUuid();
                    bleMessenger.scanForPeers(30000);
                }
            }).start();
    }

    public void stopDiscovery() {
        // On Wi-Fi only the UDP scan stops. Over BLE the scan stops only when the adapter is on
        // and a messenger exists.
        if (app.onWifi)
            stopUdpScan();
        else if (bluetoothAdapter.enable() && bleMessenger != null)
            bleMessenger.stopScan();
    }

    public void restartDiscovery(DeviceListener callback, int timeout) {
        gameCallback = callback;
        // Calls the messenger directly, so it must already exist. Unlike startScanning, it selects
        // the blood service before scanning.
        bleMessenger.startBloodService();
        bleMessenger.scanForPeers(timeout);
    }

    public void startPolling(final DeviceListener listener2, final int timeout) {
        if (pollTimer == null)
            pollTimer = new Timer();
        pollTask = new TimerTask() {
            public void run() {
                restartDiscovery(listener2, timeout);
            }

        };
        // restartDiscovery runs at once and then every timeout + 1000 ms on the Timer thread. With
        // a timeout of 5000 the scans restart at 0, 6000 and 12000 ms, one second beyond each
        // scan's timeout.
        pollTimer.schedule(pollTask, 0L, timeout + 1000);
    }

    public void stopPolling() {
        cancelPolling();
        // Also stops the current BLE scan, through stopDevice with the UPAN type.
        stopDevice(DeviceType.DEVICE_TYPE_UPAN, 0);
    }

    /**
     * Both fields are nulled so that startPolling makes a fresh Timer, since a cancelled
     * java.util.Timer throws on any later schedule.
     */
    private void cancelPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void stopDevice(DeviceType deviceType, int type) {
        // For phones, type 1 stops the UDP scan and type 0 the BLE scan, and any other type only
        // logs. Every other device type stops the BLE scan whatever the type value is.
        if (deviceType == DeviceType.DEVICE_TYPE_PHONE)
            if (type == 1)
                stopUdpScan();
            else if (type == 0 && bluetoothAdapter.enable() && bleMessenger != null)
                bleMessenger.stopScan();
            else
                Logger.logInfo("bt adpter not enable");
        else if (bluetoothAdapter.enable() && bleMessenger != null)
            bleMessenger.stopScan();
    }

    /**
     * A Wi-Fi phone link (type 1) stores the host in hostAddress, and a BLE phone link stores
     * phoneAddress. The 101 handler and setReady compare against and send to these. tankAddress is
     * only replaced when app.isTankAiMode is false, and UPAN addresses are not kept.
     */
    public void connectDevice(String address, DeviceType deviceType, int type) {
        Logger.logInfo((new StringBuilder("address:")).append(address).append("deviceType:").append(deviceType).toString());
        if (deviceType == DeviceType.DEVICE_TYPE_PHONE) {
            if (type == 1) {
                // The socket client is made on the first Wi-Fi connect and reused afterwards.
                if (socketClient == null)
                    socketClient = SocketClient.getInstance(context, listener, serverLogic, peers);
                hostAddress = address;
                socketClient.connect(address, false);
                return;
            }
            phoneAddress = address;
            // The BLE branches all call bleMessenger without a null check.
            bleMessenger.connectPeer(address);
        } else if (deviceType == DeviceType.DEVICE_TYPE_TANK) {
            Logger.logInfo((new StringBuilder("isTankAIMode:")).append(app.isTankAiMode).toString());
            if (!app.isTankAiMode)
                tankAddress = address;
            bleMessenger.connectPeer(address);
        } else if (deviceType == DeviceType.DEVICE_TYPE_UPAN)
            bleMessenger.connectPeer(address);
        else
            Logger.logInfo("connect device type is error");
    }

    public void cancelConnection(String address) {
        // Drops the BLE link without first checking that the peer is known; disconnectDevice uses
        // disconnectPeerIfKnown instead.
        bleMessenger.disconnectPeer(address);
    }

    public void disconnectDevice(String address, DeviceType deviceType) {
        if (bleMessenger == null) {
            Logger.logInfo("ble messager is null");
            return;
        }
        Logger.logInfo((new StringBuilder("device Type:")).append(deviceType).toString());
        if (deviceType == DeviceType.DEVICE_TYPE_PHONE) {
            // For phones the address argument is ignored. The Wi-Fi client side is shut down, and
            // the BLE link to phoneAddress is dropped if an address was stored.
            destroyClients();
            if (!phoneAddress.equals(""))
                bleMessenger.disconnectPeerIfKnown(phoneAddress);
        } else if (deviceType == DeviceType.DEVICE_TYPE_TANK)
            bleMessenger.disconnectPeerIfKnown(address);
        else if (deviceType == DeviceType.DEVICE_TYPE_UPAN) {
            bleMessenger.disconnectPeerIfKnown(address);
        }
    }

    /**
     * Phone traffic goes over Wi-Fi (onWifi) and over BLE otherwise; tank and UPAN traffic
     * always go over BLE. When the transport is missing, the message is logged and dropped.
     */
    public void sendData(String address, byte[] message, DeviceType deviceType) {
        if (deviceType == DeviceType.DEVICE_TYPE_PHONE) {
            if (app.onWifi) {
                Logger.logInfo((new StringBuilder("wifi连接－－－》")).append(HexUtil.toHex(message)).toString());
                // As server, socketServer sends to the given address; as client, socketClient sends to
                // its single host and does not take the address.
                if (isServerRole() && socketServer != null)
                    socketServer.sendTo(address, message);
                else if (!isServerRole() && socketClient != null)
                    socketClient.send(message);
                else
                    Logger.logInfo("device maybe offline");
            } else {
                Logger.logInfo((new StringBuilder("蓝牙连接－－－》")).append(HexUtil.toHex(message)).toString());
                if (bleMessenger == null) {
                    Logger.logInfo("bleMessenger maybe offline");
                    return;
                }
                bleMessenger.writeToPeer(address, message);
            }
        } else if (deviceType == DeviceType.DEVICE_TYPE_TANK) {
            if (bleMessenger == null) {
                Logger.logInfo("tank maybe offline");
                return;
            }
            Logger.logInfo((new StringBuilder("发给坦克的－－－》")).append(HexUtil.toHex(message)).append("address:").append(address).toString());
            bleMessenger.writeToPeer(address, message);
        } else if (deviceType == DeviceType.DEVICE_TYPE_UPAN) {
            if (bleMessenger == null) {
                Logger.logInfo("tank maybe offline");
                return;
            }
            Logger.logInfo((new StringBuilder("发给upan的－－－》")).append(HexUtil.toHex(message)).toString());
            bleMessenger.writeToPeer(address, message);
        }
    }

    public void sendByRole(byte[] message, String role) {
        if (app.onWifi) {
            Logger.logInfo((new StringBuilder("手机wifi连接－－－》")).append(HexUtil.toHex(message)).toString());
            // role names the receiving side. "server" sends to the host, which on Wi-Fi goes
            // through this phone's socket client, and "client" broadcasts to every client through
            // the socket server. Any other role, or a missing socket, drops the message with a
            // log.
            if (role.equals("server") && socketClient != null)
                socketClient.send(message);
            else if (role.equals("client") && socketServer != null)
                socketServer.broadcast(message);
            else
                Logger.logInfo("connect as role is error maybe offline");
        } else {
            Logger.logInfo((new StringBuilder("手机蓝牙连接－－－》")).append(HexUtil.toHex(message)).toString());
            if (bleMessenger == null) {
                Logger.logInfo("tank maybe offline");
                return;
            }
            // Over BLE the messenger picks the peers by role.
            bleMessenger.broadcastToRole(message, role);
        }
    }

    /**
     * type 1 sends over the Wi-Fi socket client and type 0 to the BLE server role. The address is
     * not used, and a missing transport drops the data without a log.
     */
    public void sendTypedData(String address, byte[] message, int type) {
        Logger.logInfo((new StringBuilder("type:")).append(type).append(" data:").append(HexUtil.toHex(message)).toString());
        if (type == 1) {
            if (socketClient != null)
                socketClient.send(message);
        } else if (type == 0) {
            if (bleMessenger != null)
                bleMessenger.broadcastToRole(message, "server");
        } else {
            Logger.logInfo("the type is error");
        }
    }

    public com.melmerix.tank.control.CommandBuilder getCommandBuilder() {
        // Also created here on demand, so callers always get a builder.
        if (commandBuilder == null)
            commandBuilder = new CommandBuilder();
        return commandBuilder;
    }

    public int getLife() {
        return life;
    }

    public void sendFire(String address) {
        // Each tank command below is built by CommandBuilder as a hex string and decoded to bytes
        // before sendData routes it to the tank over BLE.
        sendData(address, HexUtil.fromHex(commandBuilder.buildPositionCommand(175, -75)), DeviceType.DEVICE_TYPE_TANK);
    }

    public void sendAim(String address, int lspeed, int rspeed, boolean isFire) {
        Logger.logInfo((new StringBuilder("挨打---lspeed:")).append(lspeed).append("rspeed:").append(rspeed).toString());
        sendData(address, HexUtil.fromHex(commandBuilder.buildMoveCommand(lspeed, rspeed, isFire)), DeviceType.DEVICE_TYPE_TANK);
    }

    public void sendMove(String address, int lspeed, int rspeed, boolean isFire) {
        // Differs from sendAim only in building the trimmed move command.
        sendData(address, HexUtil.fromHex(commandBuilder.buildTrimmedMoveCommand(lspeed, rspeed, isFire)), DeviceType.DEVICE_TYPE_TANK);
    }

    public void sendPosition(String address, int x, int y) {
        sendData(address, HexUtil.fromHex(commandBuilder.buildPositionCommand(x, y)), DeviceType.DEVICE_TYPE_TANK);
    }

    public void sendReset(String address) {
        sendData(address, HexUtil.fromHex(commandBuilder.buildCenterCommand()), DeviceType.DEVICE_TYPE_TANK);
    }

    public void sendMode(String address, int mode) {
        sendData(address, HexUtil.fromHex(commandBuilder.buildLevelCommand(mode)), DeviceType.DEVICE_TYPE_TANK);
    }

    public void broadcastCommand(int amount) {
        byte mode[] = HexUtil.fromHex(commandBuilder.buildModeCommand(amount));
        Logger.logInfo(HexUtil.toHex(mode));
        // Always goes to the tank stored by connectDevice, or to the empty address if none was
        // stored.
        sendData(tankAddress, mode, DeviceType.DEVICE_TYPE_TANK);
    }

    public void updateLife(String address, int level) {
        Logger.logInfo((new StringBuilder("address-->")).append(address).append("--life-->").append(level).toString());
        // The raw value is kept for startLifeSync; only the derived level is sent.
        life = level;
        // map the life value to one of six levels, 0 (above 80) to 5 (zero or less)
        level = level <= 80 ? level <= 60 ? level <= 40 ? level <= 20 ? level <= 0 ? 5 : 4 : 3 : 2 : 1 : 0;
        // For example, 100 gives level 0, 80 gives 1, 55 gives 2, 20 gives 4 and -5 gives 5.
        sendData(address, HexUtil.fromHex(commandBuilder.buildSelectCommand(level)), DeviceType.DEVICE_TYPE_TANK);
    }

    public void sendUpanStatus(String uan1Address) {
        // Empty or null addresses are skipped, so sendUpanStatusAll can pass every key of the map.
        if (TextUtils.isEmpty(uan1Address))
            return;
        sendData(uan1Address, HexUtil.fromHex(commandBuilder.buildEnableCommand()), DeviceType.DEVICE_TYPE_UPAN);
    }

    public void sendUpanStatusAll() {
        // The send runs in the loop's update step, once for each UPAN address.
        for (Iterator iterator = getUpanDevices().keySet().iterator(); iterator.hasNext(); sendUpanStatus((String) iterator.next())) ;
    }

    public void sendUpanCommand(String address) {
        sendData(address, HexUtil.fromHex(commandBuilder.buildDisableCommand()), DeviceType.DEVICE_TYPE_UPAN);
    }

    public void stopUpanAll() {
        // Each UPAN gets the disable command and then color mode 5, the same mode handleUpanEvent
        // uses for an unknown skill.
        for (Iterator iterator = getUpanDevices().keySet().iterator(); iterator.hasNext(); ) {
            String address = (String) iterator.next();
            sendUpanCommand(address);
            sendUpanMode(address, 5);
        }

        // The server logic's skill timer is cancelled and cleared after all UPANs are told to
        // stop.
        if (serverLogic.skillTimer != null) {
            serverLogic.skillTimer.cancel();
            serverLogic.skillTimer = null;
        }
    }

    public void sendUpanAlert(String address) {
        sendData(address, HexUtil.fromHex(commandBuilder.buildStopCommand()), DeviceType.DEVICE_TYPE_UPAN);
    }

    public Map<String, Upan> getUpanDevices() {
        if (upanDevices == null)
            upanDevices = new HashMap();
        return upanDevices;
    }

    public void sendUpanMode(String address, int type) {
        sendData(address, HexUtil.fromHex(commandBuilder.buildColorCommand(type)), DeviceType.DEVICE_TYPE_UPAN);
    }

    public void handleUpanEvent(String address, String skillId, Timer timer) {
        int mode;
        // Skills 5003 and b both give mode 2. Any id not listed, null included, gives mode 5.
        if ("5001".equals(skillId))
            mode = 0;
        else if ("5002".equals(skillId))
            mode = 1;
        else if ("5003".equals(skillId) || "b".equals(skillId))
            mode = 2;
        else if ("5004".equals(skillId))
            mode = 3;
        else if ("a".equals(skillId))
            mode = 4;
        else if ("5999".equals(skillId)) {
            // 5999 starts a changing color pattern on the caller's timer instead of setting one
            // mode.
            startRandomPulse(address, timer);
            return;
        } else {
            mode = 5;
        }
        sendUpanMode(address, mode);
    }

    private void startRandomPulse(final String address, Timer timer) {
        // Without a timer nothing is sent at all.
        if (timer == null) {
            return;
        } else {
            timer.schedule(new TimerTask() {
                int lastMode;

                public void run() {
                    // Picks 0 to 4 at random but never repeats the previous mode: a repeat moves
                    // up by one, or from 4 down to 3. lastMode starts at 0, so a first pick of 0
                    // becomes 1. This runs every 300 ms after a 300 ms delay until the timer is
                    // cancelled.
                    int nextMode = (int) (100D * Math.random()) % 5;
                    if (nextMode == lastMode)
                        if (lastMode == 4)
                            nextMode = lastMode - 1;
                        else
                            nextMode = lastMode + 1;
                    sendUpanMode(address, nextMode);
                    lastMode = nextMode;
                }
            }
                    , 300L, 300L);
            return;
        }
    }

    public void handleAttack(String address, String skillId) {
        Logger.logInfo((new StringBuilder("attacks:")).append(address).append("skillId").append(skillId).toString());
        lastSkillId = skillId;
        // At a forward scale of zero or less nothing is sent, though lastSkillId is already
        // stored.
        if (commandBuilder.getForwardScale() <= 0.0F) {
            Logger.logInfo("attack is not effect when ");
            return;
        }
        // packets[0] goes to the own tank. packets[1] is decoded from hex as the target id by
        // sendSkillAttack or sendAttackId.
        String packets[] = commandBuilder.buildGameModeCommand(app.gameMode);
        byte data[] = HexUtil.fromHex(packets[0]);
        Logger.logInfo((new StringBuilder("data:")).append(HexUtil.toHex(data)).toString());
        sendData(address, data, DeviceType.DEVICE_TYPE_TANK);
        // In single mode with fewer than two players nothing leaves the phone. Otherwise a client
        // sends the attack to the host, and the host sends it out itself.
        if (app.gameMode == GameMode.GAME_MODE_SINGLE && gamePlayers.size() < 2)
            Logger.logInfo("练习模式");
        else if (!isServerRole()) {
            Logger.logInfo((new StringBuilder("attackDataToServer")).append(packets[1]).toString());
            sendSkillAttack(packets[1], skillId);
        } else if (isServerRole()) {
            Logger.logInfo((new StringBuilder("serverAttackOthers")).append(packets[1]).toString());
            sendAttackId(packets[1], skillId);
        } else {
            Logger.logInfo("role as error");
        }
    }

    /**
     * Same role split as handleAttack, without the tank command or the forward scale check.
     */
    public void dispatchAttack(String address, String skillID) {
        if (!isServerRole()) {
            Logger.logInfo((new StringBuilder("attackDataToServer:")).append(address).append(" skillID:").append(skillID).toString());
            sendSkillAttack(address, skillID);
        } else if (isServerRole()) {
            Logger.logInfo((new StringBuilder("serverAttackOthers")).append(address).append(" skillID:").append(skillID).toString());
            sendAttackId(address, skillID);
        } else {
            Logger.logInfo("role as error");
        }
    }

    public void startFireSequence(final String address) {
        // Turns one way at once, stops on tick 10 of a 50 ms timer (about half a second in), turns
        // the other way on tick 11 and stops again when the second ends. CountDownTimer posts to
        // the calling thread's looper, so this and the other timed sequences must be called from a
        // looper thread such as the main thread.
        sendAim(address, 100, -100, false);
        (new CountDownTimer(1000L, 50L) {
            int tickCount = 0;

            public void onFinish() {
                sendReset(address);
            }

            public void onTick(long remaining) {
                tickCount++;
                if (tickCount == 10)
                    sendReset(address);
                else if (tickCount == 11)
                    sendAim(address, -100, 100, false);
            }

        }).start();
    }

    public void startBoostSequence(final String address) {
        // The 18/100 move is sent at the start and again on every 500 ms tick for two seconds,
        // then the tank is centred.
        sendReset(address);
        sendAim(address, 18, 100, false);
        (new CountDownTimer(2000L, 500L) {
            public void onFinish() {
                sendReset(address);
            }

            public void onTick(long millisUntilFinished) {
                sendAim(address, 18, 100, false);
            }

        }).start();
    }

    public void startRollCode(final String address) {
        // Only one loop runs at a time, and a second call returns at once. The status command goes
        // out now and then every 200 ms until onRollCodeReceived or releaseTimers cancels the
        // loop.
        if (rollCodeTask != null || rollCodeTimer != null) {
            Logger.logInfo("rollcode is calling");
            return;
        } else {
            rollCodeActive = true;
            final byte data[] = HexUtil.fromHex(commandBuilder.buildStatusCommand());
            sendData(address, data, DeviceType.DEVICE_TYPE_TANK);
            rollCodeTimer = new Timer();
            rollCodeTask = new TimerTask() {

                public void run() {
                    sendData(address, data, DeviceType.DEVICE_TYPE_TANK);
                }

            };
            rollCodeTimer.schedule(rollCodeTask, 200L, 200L);
            return;
        }
    }

    public void requestStatus(String address) {
        Logger.logInfo((new StringBuilder("address:")).append(address).toString());
        sendData(address, HexUtil.fromHex(commandBuilder.buildReloadCommand()), DeviceType.DEVICE_TYPE_TANK);
    }

    public void sendToTank(String address, byte data[]) {
        sendData(address, data, DeviceType.DEVICE_TYPE_TANK);
    }

    /**
     * Nulls both fields, so startRollCode can start a new loop afterwards; onDestroy calls this
     * too.
     */
    public void releaseTimers() {
        if (rollCodeTimer != null) {
            rollCodeTimer.cancel();
            rollCodeTimer = null;
        }
        if (rollCodeTask != null) {
            rollCodeTask.cancel();
            rollCodeTask = null;
        }
        System.gc();
    }

    public void sendBloodDelayed(final String address) {
        // The query command goes out now and the ping command when the 500 ms timer finishes. With
        // the interval equal to the length, onTick does nothing.
        sendTankReset(address);
        (new CountDownTimer(500L, 500L) {
            public void onFinish() {
                byte data[] = HexUtil.fromHex(commandBuilder.buildPingCommand());
                Logger.logInfo((new StringBuilder(String.valueOf(commandBuilder.buildPingCommand()))).append("address:::").append(address).toString());
                sendData(address, data, DeviceType.DEVICE_TYPE_TANK);
            }

            public void onTick(long millisUntilFinished) {
            }

        }).start();
    }

    public void sendTankReset(String address) {
        sendData(address, HexUtil.fromHex(commandBuilder.buildQueryCommand()), DeviceType.DEVICE_TYPE_TANK);
    }

    public void startHardwareUpdate(String filePath) {
        // Updater events reach gameCallback.onMessage as 3 when ready, 4 with the percent, 5 when
        // done and 6 with the error type, so gameCallback must be set first.
        hardwareUpdater.start(filePath, new YModemSender.Listener() {

            @Override
            public void onReady() {
                Logger.logInfo("start");
                gameCallback.onMessage(3, null);
            }

            @Override
            public void onComplete() {
                gameCallback.onMessage(5, null);
            }

            @Override
            public void onProgress(double percent) {
                Logger.logInfo((new StringBuilder("updateHardware:percent:")).append(percent).toString());
                gameCallback.onMessage(4, percent);
            }

            @Override
            public void onError(int type) {
                gameCallback.onMessage(6, type);
            }

        });
    }

    public void runResetSequence(final String address) {
        // Sets mode 1, full life and the fixed fire position, then flips life between 0 and 100 on
        // each 200 ms tick for half a second. It ends with mode 0, life 0 and a centre command.
        // Since updateLife stores its value, life is 0 afterwards.
        sendMode(address, 1);
        updateLife(address, 100);
        sendFire(address);
        (new CountDownTimer(500L, 200L) {
            public void onFinish() {
                sendMode(address, 0);
                updateLife(address, 0);
                sendReset(address);
            }

            public void onTick(long millisUntilFinished) {
                updateLife(address, 0);
                updateLife(address, 100);
            }

        }).start();
    }

    private void sendSkillAttack(String macAddress, String skillID) {
        Logger.logInfo((new StringBuilder("skillid:")).append(skillID).toString());
        // The payload is the target id decoded from hex followed by the skill id as text, or for
        // skill 0 a 0 byte and the forward scale as text. For example, target A1B2 with skill 5001
        // gives A1 B2 35 30 30 31, and with skill 0 and scale 0.5 gives A1 B2 00 30 2E 35. It goes
        // to the host as a type 8 packet.
        byte macBytes[] = HexUtil.fromHex(macAddress);
        byte macBytes2[];
        if (!skillID.equals("0")) {
            macBytes2 = HexUtil.concat(macBytes, skillID.getBytes());
        } else {
            float ratio = commandBuilder.getForwardScale();
            Logger.logInfo((new StringBuilder("attack ratio: ")).append(String.valueOf(ratio)).toString());
            byte ratioBytes[] = HexUtil.concat(new byte[]{0}, String.valueOf(ratio).getBytes());
            macBytes2 = HexUtil.concat(macBytes, ratioBytes);
        }
        byte skill[] = PacketBuilder.buildBytesPacket(8, macBytes2);
        sendByRole(skill, "server");
    }

    public void sendAttackAck() {
        // A bare type 4 header sent to the host.
        byte skill[] = PacketBuilder.buildHeader(4);
        sendByRole(skill, "server");
    }

    public void reportBlood(int index, int status, String blood, String skillID) {
        Logger.logInfo((new StringBuilder("bloodData-->")).append(blood).toString());
        // The host, or a phone in tank AI mode, applies the hit itself through serverLogic. A
        // client reports it to the host instead.
        if ((isServerRole() || app.isTankAiMode)) {
            Logger.logInfo((new StringBuilder("主机被攻击")).toString());
            serverLogic.onRemoteAttack(index, status, blood, skillID);
        } else {
            Logger.logInfo((new StringBuilder("从机被攻击")).toString());
            JSONObject json = null;
            try {
                // Fields put before a JSON error are still sent. The status argument goes out as
                // dieIndex, and the message travels as a type 10 packet.
                json = new JSONObject();
                json.put("type", "someoneBlood");
                json.put("attackIndex", index);
                json.put("dieIndex", status);
                json.put("blood", blood);
                json.put("skillID", skillID);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            byte skill[] = PacketBuilder.buildStringPacket(10, json.toString());
            sendByRole(skill, "server");
            return;
        }
    }

    public void sendGameOverSignal() {
        byte data[] = PacketBuilder.buildHeader(12);
        sendByRole(data, "server");
    }

    public void sendEndSignal() {
        byte data[] = PacketBuilder.buildHeader(11);
        sendByRole(data, "server");
    }

    public void sendAttackId(String macAddress, String skillID) {
        Logger.logInfo((new StringBuilder("attack id:")).append(macAddress).append("skillId:").append(skillID).toString());
        // Builds the same payload as sendSkillAttack. The host hands it to the messenger as a hex
        // string instead of wrapping it in a packet.
        byte macBytes[] = HexUtil.fromHex(macAddress);
        byte macBytes2[];
        if (!skillID.equals("0")) {
            macBytes2 = HexUtil.concat(macBytes, skillID.getBytes());
        } else {
            float ratio = commandBuilder.getForwardScale();
            Logger.logInfo((new StringBuilder("attack ratio: ")).append(String.valueOf(ratio)).toString());
            byte ratioBytes[] = HexUtil.concat(new byte[]{0}, String.valueOf(ratio).getBytes());
            macBytes2 = HexUtil.concat(macBytes, ratioBytes);
        }
        if (bleMessenger == null) {
            Logger.logInfo("bleMessenger maybe offline");
            return;
        }
        bleMessenger.sendAttack(HexUtil.toHex(macBytes2));
    }

    public void routeMessage(String address, String messageType) {
        if (isServerRole()) {
            // The switch compares hashCode and then equals. The host answers skillServer with an
            // attack ack to the address, forwards sound to the clients and drops any other type. A
            // client forwards every type to the host. The address argument becomes the data field
            // of the message.
            switch (messageType.hashCode()) {
                case -2063129356:
                    if (messageType.equals("skillServer"))
                        bleMessenger.sendAttackAck(address);
                    break;

                case 109627663:
                    if (messageType.equals("sound"))
                        sendMessage(messageType, address, "client");
                    break;

                default:
                    break;
            }
        } else {
            sendMessage(messageType, address, "server");
        }
    }

    public void sendMessage(String messageType, String body, String targetRole) {
        String data = JsonArrayUtil.toJsonObject(new String[]{"type", messageType, "data", body});
        Logger.logInfo(data);
        byte packet[] = PacketBuilder.buildStringPacket(10, data);
        Logger.logInfo(HexUtil.toHex(packet));
        sendByRole(packet, targetRole);
        // A sound message is also given to the local callback under the name serverAddress, so
        // this phone gets it too.
        if (messageType.equals("sound"))
            gameCallback.onPeerMessage("serverAddress", data);
    }

    /**
     * The server pushes the config instead. A client sets gameStatus 0 for ready and 1 for not
     * ready, then sends its player list to the host over Wi-Fi (onWifi) or to the phone over
     * BLE.
     */
    public void setReady(boolean ready) {
        if (isServerRole()) {
            bleMessenger.sendConfig(ready);
        } else {
            if (ready)
                localPlayer.gameStatus = 0;
            else
                localPlayer.gameStatus = 1;
            byte data[] = buildPlayerData();
            if ((app.onWifi) && data != null)
                sendData(hostAddress, data, DeviceType.DEVICE_TYPE_PHONE);
            else if (data != null)
                sendData(phoneAddress, data, DeviceType.DEVICE_TYPE_PHONE);
        }
    }

    public void sendGameStart(String targetPeer) {
        bleMessenger.sendSelect(targetPeer);
    }

    public void sendGameEnd(String reason) {
        bleMessenger.sendDivide(reason);
    }

    public void startBleAdvertising() {
        if (bleMessenger != null)
            bleMessenger.refreshPlayerList();
    }

    public void stopBleAdvertising() {
        bleMessenger.sendGameStart();
    }

    public void refreshBle() {
        bleMessenger.sendGameEnd();
    }

    public boolean isServerRole() {
        // Any non-zero isServer value counts as host.
        return localPlayer.isServer != 0;
    }

    /**
     * 1 makes this phone the host and 0 a client; isServerRole reads it back.
     */
    public void setRole(int role) {
        localPlayer.isServer = role;
    }

    /**
     * Room size, the host included. TankServerLogic takes no new player once the room holds this
     * many.
     */
    public void setMaxPlayers(int count) {
        maxPlayers = count;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    /**
     * Host side of the match start, after the index map went to the clients: the start acks
     * (packet 4) are counted again from 1, the host itself, so TankServerLogic.handlePlayerCount
     * lets everyone go once each client has answered.
     */
    public void startGame() {
        app.readyPlayerCount = 1;
    }

    /**
     * true while a page has sent the user to another app on purpose (a browser page); the
     * background timer of BaseActivity then leaves the game running. The page clears it when it
     * resumes.
     */
    public void setInBackground(boolean background) {
        inBackground = background;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void startAdvertising() {
        Logger.logInfo("start advertising");
        if (app.onWifi)
            startBroadcast();
        else if (bleMessenger != null)
            bleMessenger.startAdvertising();
    }

    public void stopAdvertising() {
        if (app.onWifi)
            destroyServers();
        else if (bleMessenger != null)
            bleMessenger.stopAdvertising();
    }

    public boolean setBluetoothName(int offset) {
        // Other phones read this phone from its adapter name. The record holds the user name
        // (tankplay when empty), index 1, the given status, the name flag as address, and data 0
        // in team mode or 1 in single mode, left unset in any other mode. The result of setName is
        // returned.
        PeerRecord namePlayer = new PeerRecord();
        if (TextUtils.isEmpty(app.getUserName()))
            namePlayer.setName("tankplay");
        else
            namePlayer.setName(app.getUserName());
        namePlayer.setIndex(1);
        namePlayer.setStatus(offset);
        namePlayer.setAddress(Constants.NAME_FLAG);
        if (app.gameMode == GameMode.GAME_MODE_TEAM)
            namePlayer.setData("0");
        else if (app.gameMode == GameMode.GAME_MODE_SINGLE)
            namePlayer.setData("1");
        String playerName = JsonEscapeUtil.escapeJsonSeparators(namePlayer.toString());
        Logger.logInfo((new StringBuilder()).append(namePlayer.toString()).append("----").append(localPlayer.name).toString());
        // bluetoothAdapter must not be null here; initialize checks it before calling.
        boolean isName = bluetoothAdapter.setName(playerName);
        Logger.logInfo((new StringBuilder()).append(bluetoothAdapter.getName()).append(" ").append(isName).toString());
        return isName;
    }

    public void broadcastPlayerList() {
        try {
            JSONObject json = new JSONObject();
            // Maps each player's uuid to its index, so two players with one uuid leave only the
            // later index. The object goes to every client as a type 3 packet.
            for (Iterator iterator = gamePlayers.entrySet().iterator(); iterator.hasNext(); ) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                json.put(((Player) entry.getValue()).uuid, ((Player) entry.getValue()).playerIndex);
            }

            Logger.logInfo(json.toString());
            sendByRole(PacketBuilder.buildStringPacket(3, json.toString()), "client");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void playMusic(int resource) {
        // The music_long setting defaults to true; while it is off none of the music methods act.
        boolean isLoop = AccountStore.getBoolean("music_long", true);
        Logger.logInfo((new StringBuilder("musicLongState-->")).append(isLoop).append("mediaPlayer-->").append(mediaPlayer).toString());
        // A player that already exists is kept, so repeated calls do not stack tracks.
        // MediaPlayer.create returns null on failure, which leaves mediaPlayer null.
        if (isLoop && mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, resource);
            if (mediaPlayer != null) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        }
    }

    public void stopMusic() {
        if (AccountStore.getBoolean("music_long", true) && mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pauseMusic() {
        if (AccountStore.getBoolean("music_long", true) && mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public void resumeMusic(int resource) {
        boolean isPlay = AccountStore.getBoolean("music_long", true);
        Logger.logInfo((new StringBuilder("musicLongState-->")).append(isPlay).toString());
        if (isPlay)
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (mediaPlayer == null && resource != 0)
                playMusic(resource);
    }

    /**
     * initBluetooth is rerun to refresh the manager, the adapter and app.bleSupportLevel.
     */
    public void enableBluetooth() {
        Logger.logInfo("open bluetooth");
        // A failed enable is tried once more.
        if (!bluetoothAdapter.enable()) {
            Logger.logInfo("open bluetooth");
            bluetoothAdapter.enable();
        }
        initBluetooth();
    }

    public void startBroadcast() {
        Logger.logInfo("start broadcast");
        // Wi-Fi host setup: UDP broadcasting starts first, then the socket server that clients
        // connect to.
        udpBroadcaster = UdpPeerManager.getInstance(context, listener, peers, serverLogic);
        udpBroadcaster.startWriting();
        udpBroadcaster.logServerInit();
        udpBroadcaster.startBroadcast();
        socketServer = SocketServer.getInstance(context, listener, serverLogic, peers);
        socketServer.start();
    }

    public void stopBroadcast() {
        // Stops only the UDP broadcast; the socket server runs until destroyServers.
        if (udpBroadcaster != null)
            udpBroadcaster.stopBroadcast();
    }

    public void startUdpScan() {
        // The manager is fetched and reset before every scan.
        udpScanner = UdpManager.getInstance(context, listener, peers, serverLogic);
        udpScanner.resetState();
        udpScanner.startScan();
    }

    public void stopUdpScan() {
        Logger.logInfo("stop scanning...");
        if (udpScanner != null)
            udpScanner.stopScan();
    }

    /**
     * destroyServers ends the host side, destroyClients ends the client side, and closeConnections
     * calls both.
     */
    public void destroyServers() {
        Logger.logInfo("udpServerDestroy");
        if (udpBroadcaster != null)
            udpBroadcaster.stop();
        if (socketServer != null)
            socketServer.stop();
    }

    public void closeConnections() {
        destroyServers();
        destroyClients();
    }

    public void destroyClients() {
        Logger.logInfo("udpServerDestroy");
        if (udpScanner != null)
            udpScanner.shutdown();
        if (socketClient != null)
            socketClient.disconnect();
    }

    private String findPeerKey(String targetUuid, int connectMode) {
        // Returns the key of the first peer whose player uuid matches on the given connectType, or
        // an empty string when none does. Peers with no player or with another connectType are
        // skipped.
        Logger.logInfo((new StringBuilder("uuid:")).append(targetUuid).append("connectType:").append(connectMode).toString());
        String address = "";
        for (Iterator iterator = peers.entrySet().iterator(); iterator.hasNext(); ) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            BlePeer peer = (BlePeer) entry.getValue();
            if (peer.player == null || connectMode != peer.connectType) {
                Logger.logInfo("player not needed");
                continue;
            }
            if (peer.player.uuid != null && peer.player.uuid.equals(targetUuid)) {
                address = (String) entry.getKey();
                break;
            }
        }

        return address;
    }

    public void syncPeers() {
        // When a player is linked by Wi-Fi and by BLE at once, the BLE peer becomes the active
        // transport and the other peer inactive.
        for (Iterator iterator = peers.entrySet().iterator(); iterator.hasNext(); ) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            BlePeer radioPeer = (BlePeer) entry.getValue();
            if (radioPeer.connectType != 0 && radioPeer.player != null && radioPeer.player.uuid != null) {
                BlePeer btPeer;
                String s = findPeerKey(radioPeer.player.uuid, 0);
                if (!s.equals(""))
                    btPeer = peers.get(s);
                else
                    btPeer = null;
                if (btPeer != null) {
                    radioPeer.transport = false;
                    btPeer.transport = true;
                }
            } else {
                Logger.logInfo((new StringBuilder("player not needed address:")).append((String) entry.getKey()).toString());
            }
        }

        // After that, a host with no active client, or a client with no active server, reports
        // status 153 with an empty address and closes its Wi-Fi side.
        if (isServerRole()) {
            if (isClientCountZero()) {
                gameCallback.onDeviceConnectionStatus("", 153, "client");
                destroyServers();
            }
        } else if (isServerCountZero()) {
            gameCallback.onDeviceConnectionStatus("", 153, "server");
            destroyClients();
        }
    }

    /**
     * True when no peer connected as server has transport set; an empty map counts as none.
     */
    private boolean isServerCountZero() {
        if (!peers.isEmpty()) {
            for (Iterator iterator = peers.entrySet().iterator(); iterator.hasNext(); ) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                BlePeer peer = (BlePeer) entry.getValue();
                if ("server".equals(peer.connectedAs) && peer.transport)
                    return false;
            }

        }
        return true;
    }

    private boolean isClientCountZero() {
        Logger.logInfo("count less than 0");
        return countActiveClients() == 0;
    }

    /**
     * Counts peers connected as client whose transport flag is set. Inactive duplicates left by
     * syncPeers or handleDisconnect are not counted.
     */
    public int countActiveClients() {
        int count = 0;
        if (!peers.isEmpty()) {
            for (Iterator iterator = peers.entrySet().iterator(); iterator.hasNext(); ) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                BlePeer peer = (BlePeer) entry.getValue();
                Logger.logInfo((new StringBuilder("address:")).append((String) entry.getKey()).append(" role:").append(peer.connectedAs).append(" transport:").append(peer.transport).toString());
                if ("client".equals(peer.connectedAs) && peer.transport)
                    count++;
            }

        }
        Logger.logInfo("count less than 0");
        return count;
    }

    /**
     * True only when no active client remains, which lets the disconnect handler report the drop.
     */
    private boolean removePeer(String address) {
        removePeerPlayer(address);
        return isClientCountZero();
    }

    private void removePeerPlayer(String address) {
        if (peers.containsKey(address)) {
            BlePeer clientBtPeer = peers.get(address);
            Logger.logInfo((new StringBuilder("tankApplication.gameState")).append(app.gameStatus).toString());
            // The player leaves the game list only during setup, or during play outside team mode;
            // in a team game the player stays. In every case the peer entry is removed.
            if (app.gameStatus == GameStatus.GAME_STATUS_SETTING
                    || app.gameStatus == GameStatus.GAME_STATUS_PLAY && app.gameMode != GameMode.GAME_MODE_TEAM) {
                for (Iterator iterator = gamePlayers.entrySet().iterator(); iterator.hasNext(); ) {
                    java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                    Player playeritem = (Player) entry.getValue();
                    Logger.logInfo((new StringBuilder("player--->")).append(playeritem).append("---peer.player-->")
                            .append(clientBtPeer.player).append("---player-->")
                            .append(playeritem).append("---peer.player-->").append(clientBtPeer.player).toString());
                    // Players match by uuid, and only the first match is removed.
                    if (playeritem != null && clientBtPeer.player != null && playeritem.uuid.equals(clientBtPeer.player.uuid)) {
                        Logger.logInfo((new StringBuilder(String.valueOf(clientBtPeer.player.toString()))).append("----------").append(gamePlayers.toString()).toString());
                        gamePlayers.remove(entry.getKey());
                        break;
                    }
                }

                // Runs even when no player matched.
                startBleAdvertising();
            }
            peers.remove(address);
        }
    }

    private boolean handleDisconnect(String address, String connectedAs, int connectType) {
        if (connectedAs.equals("client")) {
            BlePeer clientBtPeer = peers.get(address);
            // A peer without a player uuid is removed and the drop is reported.
            if (clientBtPeer == null || clientBtPeer.player == null || clientBtPeer.player.uuid == null) {
                peers.remove(address);
                Logger.logInfo("player is null or player uuid is null");
                return true;
            }
            // A client dropped on Wi-Fi (1) whose player still has a BLE (0) link makes that link
            // active, and the drop is not reported. Otherwise the peer is removed, and the drop is
            // reported only when no active client remains.
            if (connectType == 1) {
                String s = findPeerKey(clientBtPeer.player.uuid, 0);
                if (!s.equals("")) {
                    peers.get((new StringBuilder(String.valueOf(s))).toString()).transport = true;
                    return false;
                }
                return removePeer(address);
            }
            // A connectType other than 0 or 1 leaves the peer in the map and is reported.
            if (connectType == 0)
                return removePeer(address);
        } else if (connectedAs.equals("server")) {
            BlePeer clientBtPeer = peers.get(address);
            if (clientBtPeer == null || clientBtPeer.player == null || clientBtPeer.player.uuid == null) {
                peers.remove(address);
                Logger.logInfo("player is null or player uuid is null");
                return true;
            }
            // The same fallback applies for a lost host: a Wi-Fi drop with a BLE link left is kept
            // quiet, and any other drop of the host is removed and reported.
            if (connectType == 1) {
                String s = findPeerKey(clientBtPeer.player.uuid, 0);
                if (!s.equals("")) {
                    peers.get((new StringBuilder(String.valueOf(s))).toString()).transport = true;
                    return false;
                } else {
                    peers.remove(address);
                    return true;
                }
            }
            if (connectType == 0) {
                peers.remove(address);
                return true;
            }
        } else if (connectedAs.equals("tank")) {
            Logger.logInfo("tank disconnect");
            peers.remove(address);
            // Connection state is reset only when the dropped tank's address matches
            // app.tankAddress.
            if (address.equals(app.tankAddress)) {
                app.connectionState = 0;
                app.tankAddress = "";
            }
        } else if (connectedAs.equals("upan")) {
            Logger.logInfo((new StringBuilder("upan disconnect")).append("address-->").append(address).toString());
            peers.remove(address);
            //处理掉线的upan
        } else {
            Logger.logInfo("unknown device");
        }
        return true;
    }

    public class LocalBinder extends Binder {

        public TankService getService() {
            return TankService.this;
        }
    }

    class LocationReceiver implements com.baidu.location.BDLocationListener {

        /**
         * Only the first successful fix (type 61 GPS, 161 network or 66 offline) is stored, as
         * "longitude,latitude", and the client is then stopped and unregistered. Other results
         * leave it running.
         */
        public void onReceiveLocation(BDLocation location) {
            if (location != null && (location.getLocType() == 61 || location.getLocType() == 161 || location.getLocType() == 66)) {
                app.position = (new StringBuilder()).append(location.getLongitude()).append(",").append(location.getLatitude()).toString();
                locationClient.stop();
                locationClient.unRegisterLocationListener(locationListener);
            }
            Logger.logInfo((new StringBuilder("location = ")).append(app.position).toString());
        }

        public void onConnectHotSpotMessage(String s, int i) {
        }

    }

    private void startLocation() {
        // High accuracy mode with gcj02 coordinates. The client starts at once and
        // LocationReceiver stops it after the first good fix.
        locationClient = new com.baidu.location.LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        com.baidu.location.LocationClientOption option = new com.baidu.location.LocationClientOption();
        option.setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Sends the enable status, marks the address as passed in serverLogic and cancels its timer.
     */
    public void removePeerForAddress(String address) {
        sendUpanStatus(address);
        serverLogic.passedAddresses.put(address, true);
        cancelDeviceTimer(address);
    }

    public void exitGame() {
        app.gameStatus = GameStatus.GAME_STATUS_EXIT;
        // Drops the link to the tank stored by connectDevice and clears app's tank state; this
        // service's tankAddress keeps its value.
        if (tankAddress != null && !tankAddress.equals(""))
            cancelConnection(tankAddress);
        app.connectionState = 0;
        app.tankAddress = "";
    }

    public void cancelTimerFor(String address) {
        cancelDeviceTimer(address);
    }

    public void cancelAllTimers() {
        cancelUpanTimers();
    }

    public void resetPeers() {
        serverLogic.passedAddresses.clear();
        serverLogic.duoQiReady = true;
        serverLogic.singleUpanAvailable = true;
    }

    public void cancelDeviceTimer(String address) {
        // Timers live in app.getTimers(), keyed by address. A cancelled timer is removed so the
        // address can be given a new one.
        if (app.getTimers().get(address) != null) {
            ((Timer) app.getTimers().get(address)).cancel();
            app.getTimers().remove(address);
        }
    }

    public void cancelUpanTimers() {
        // Only timers of addresses in upanDevices are cancelled; other timers in app's map stay.
        if (upanDevices == null)
            upanDevices = new HashMap();
        for (Iterator iterator = upanDevices.keySet().iterator(); iterator.hasNext(); ) {
            String address = (String) iterator.next();
            if (app.getTimers().get(address) != null) {
                ((Timer) app.getTimers().get(address)).cancel();
                app.getTimers().remove(address);
            }
        }

    }

    public void clearPeers() {
        if (serverLogic.passedAddresses.size() != 0)
            serverLogic.passedAddresses.clear();
    }

    public boolean isTankSnValid() {
        Logger.logInfo((new StringBuilder("tankSN:")).append(app.getSecondaryDescription()).toString());
        if (TextUtils.isEmpty(app.getSecondaryDescription()))
            return false;
        // Characters 2 and 3 of the serial are read as a hex number, and 8 or more passes. For
        // example, a serial starting AB0C gives 12 and passes, while AB07 gives 7 and fails. Fewer
        // than four characters throw StringIndexOutOfBoundsException, and non-hex characters throw
        // NumberFormatException.
        return Integer.parseInt(app.getSecondaryDescription().substring(2, 4), 16) >= 8;
    }

    public int getAiTankLife() {
        return aiTankLife;
    }

    public void setAiTankLife(int life) {
        aiTankLife = life;
    }

    /**
     * Gives a fresh timer, for example to pass to handleUpanEvent for the 5999 pattern.
     */
    public Timer newTimer() {
        return new Timer();
    }

    public void handleUpanDisconnect() {
        // Stops the BLE scan. Then for each UPAN it sends the enable status, marks the UPAN
        // passed, cancels its timer and drops its link. gameStatus is set only when at least one
        // UPAN is known, and the map is cleared only when pendingUpans holds entries, after all
        // timers and effects are stopped.
        stopDevice(DeviceType.DEVICE_TYPE_UPAN, 0);
        for (Iterator iterator = getUpanDevices().keySet().iterator(); iterator.hasNext(); ) {
            String deviceAddress = (String) iterator.next();
            app.gameStatus = GameStatus.GAME_STATUS_UPANDATEB;
            removePeerForAddress(deviceAddress);
            disconnectDevice(deviceAddress, DeviceType.DEVICE_TYPE_UPAN);
            Logger.logInfo((new StringBuilder("upan断开连接：：：")).append(deviceAddress).append("upan数量－－－》").append(getUpanDevices().size()).toString());
        }

        if (pendingUpans != null && pendingUpans.size() > 0) {
            cancelAllTimers();
            stopUpanAll();
            pendingUpans.clear();
            getUpanDevices().clear();
        }
    }

    public List<String> getPendingUpans() {
        if (pendingUpans == null)
            pendingUpans = new ArrayList();
        return pendingUpans;
    }

    public void sendPlayerList(String address) {
        // Hands the address to serverLogic.onDelayedAttack.
        serverLogic.onDelayedAttack(address);
    }

    /**
     * Drops every link to another phone: the BLE links of peers connected as client or server,
     * then the Wi-Fi sockets. Tank and UPAN links stay.
     */
    public void disconnectPeers() {
        for (Map.Entry<String, BlePeer> entry : peers.entrySet()) {
            BlePeer peer = entry.getValue();
            if (peer.connectType == 0 && ("client".equals(peer.connectedAs) || "server".equals(peer.connectedAs)))
                cancelConnection(entry.getKey());
        }
        closeConnections();
    }

    /**
     * Sends the own tank the light mode of the local player's team, 3 for team 1 and 4 otherwise.
     */
    public void syncTankState() {
        if (localPlayer.group == 1)
            broadcastCommand(3);
        else
            broadcastCommand(4);
    }

    /**
     * Sends the own tank the last life value again, so its life display matches the game.
     */
    public void startLifeSync() {
        updateLife(tankAddress, life);
    }
}
