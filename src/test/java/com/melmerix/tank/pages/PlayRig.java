package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.model.Upan;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.tcp.SocketClient;
import com.melmerix.tank.net.tcp.SocketServer;
import com.melmerix.tank.net.udp.UdpManager;
import com.melmerix.tank.net.udp.UdpPeerManager;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.stubs.ble.BleHost;
import com.melmerix.tank.stubs.ble.TankHost;
import com.melmerix.tank.stubs.ble.UpanHost;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonArrayUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the play tests share: a signed-in user whose tank (TankHost) is linked to the real
 * TankService, the ways into the play screen, and waits on the main looper.
 */
final class PlayRig {
    static final String TANK = "AA:BB:CC:00:00:01";
    static final String FOLLOWER = "AA:BB:CC:00:00:02";
    private static final AtomicInteger USERS = new AtomicInteger();

    final TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();
    final List<ActivityController<?>> pages = new ArrayList<>();
    TankService service;
    TankHost tank;
    TankHost follower;
    PeerPhone peer;
    SelectPlayActivity selectPlay;
    String userName;

    // set before start(): the skills the garage equipped, the saved control settings, guides shown
    String equipSkills = "0,0,0,0,0,0";
    String controlInfo;
    String guides = "[\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\"]";
    boolean teamMode;
    int rank;

    /** Signs a new user in and links its tank from the practice-or-battle page. */
    PlayRig start() throws Exception {
        // room records stay on this machine
        System.setProperty("tank.udp.broadcast", "127.0.0.2");
        // the room links are process-wide singletons: a new service (a new test) needs new ones
        for (Class<?> c : new Class<?>[] {SocketServer.class, SocketClient.class, UdpManager.class, UdpPeerManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        userName = "player" + USERS.incrementAndGet() + "_" + System.nanoTime() % 100000;
        AppTestSupport.backend().createAccount(userName, "secret1", 500, 5);
        AppTestSupport.backend().giveTank(userName, "1", "Leo", "01112233");
        JSONObject login = call(callback -> ApiClient.getDefaultInstance().loginUser(JsonArrayUtil.toJsonObject(
                new String[] {"user_name", userName, "user_password", "secret1", "login_type", "1"}), callback));
        AccountStore.saveUserInfo(login.getString("data"));
        app.loadUserFromSession();
        app.setLoggedIn(true);
        JSONArray tanks = new JSONArray(call(callback -> ApiClient.getDefaultInstance().getSelfTank("{}", callback)).getString("data"));
        tanks.getJSONObject(0).put("tank_equip_skill", equipSkills);
        AccountStore.saveTankInfo(tanks.toString());
        AccountStore.savePlain("user_guide", guides);
        AccountStore.saveBoolean("team_mode", teamMode);
        if (controlInfo != null) {
            AccountStore.savePlain("control_info" + app.getPlayer().uuid, controlInfo);
        }
        tank = new TankHost(TANK);
        tank.advertise();
        selectPlay = page(SelectPlayActivity.class, new Intent().putExtra("address", TANK));
        service = selectPlay.tankService;
        service.prepareScan();
        service.connectDevice(TANK, DeviceType.DEVICE_TYPE_TANK, 0);
        waitFor(() -> service.peers.containsKey(TANK) && TANK.equals(service.getTankAddress()) && tank.lifeMask == 0x1f);
        app.connectionState = 1;
        app.tankAddress = TANK;
        app.setSecondaryConfig("01112233", tanks.getJSONObject(0).toString());
        return this;
    }

    /** Builds a page from the intent that starts it and waits until it has the service. */
    <T extends BaseActivity> T page(Class<T> page, Intent intent) {
        assertEquals(page.getName(), intent.getComponent() == null ? page.getName() : intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        pages.add(controller);
        T activity = controller.get();
        waitFor(() -> activity.tankService != null);
        if (activity instanceof TankOperation) {
            waitFor(() -> app.gameStatus == GameStatus.GAME_STATUS_PLAY);
        }
        return activity;
    }

    /** The page the given one started last. */
    <T extends BaseActivity> T next(Activity from, Class<T> page) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return page(page, started[0]);
    }

    /** Practice alone: the practice button of the practice-or-battle page. */
    TankOperation practice() {
        selectPlay.findViewById(R.id.select_play_practice).performClick();
        return next(selectPlay, TankOperation.class);
    }

    /** Practice with the AI follower: a second tank found and linked by the pairing dialog. */
    TankOperation tankAi() {
        follower = new TankHost(FOLLOWER);
        follower.advertise();
        selectPlay.findViewById(R.id.select_play_tankai).performClick();
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.tankai_start).getVisibility() == View.VISIBLE);
        assertEquals(FOLLOWER, app.aiTankAddress);
        dialog().findViewById(R.id.tankai_start).performClick();
        return next(selectPlay, TankOperation.class);
    }

    /**
     * A Wi-Fi battle room hosted by this phone, as the room pages leave it: rule 0 (first to the
     * kill target) or 1 (the given minutes), teams or not, the peer phone joined as player 2;
     * GameReady then counts down into play.
     */
    TankOperation hostBattle(int rule, int targetOrMinutes, boolean teams) throws Exception {
        app.onWifi = true;
        service.setGameMode(GameMode.GAME_MODE_TEAM);
        app.gameType = rule;
        app.rank = rank;
        app.scoreTarget = targetOrMinutes;
        app.gameMinutes = targetOrMinutes;
        app.gameGroup = teams ? GameGroup.GAME_GROUP_TWO : GameGroup.GAME_GROUP_NONE;
        app.getPlayer().group = teams ? 1 : 0;
        service.setRole(1);
        app.getPlayer().playerIndex = 1;
        app.getPlayers().put(app.getPlayer().uuid, app.getPlayer());
        service.setMaxPlayers(4);
        PeerPhone.awaitRoomPortFree();
        service.startAdvertising();
        peer = new PeerPhone("peer-" + userName, "Rival").join();
        peer.group = teams ? 2 : 0;
        peer.send(2, peer.player(0));
        waitFor(() -> app.getPlayers().size() == 2 && peer.last(2) != null);
        peer.index = 2;
        GameReady ready = page(GameReady.class, new Intent().putExtra("address", TANK));
        advance(6600);
        return next(ready, TankOperation.class);
    }

    /** A UPAN game device of the room (its flag or skill as the room page set it), linked. */
    UpanHost upan(String address, String skillId) {
        Upan upan = new Upan();
        upan.address = address;
        upan.skillId = skillId;
        service.getUpanDevices().put(address, upan);
        UpanHost host = new UpanHost(address);
        host.advertise();
        service.connectDevice(address, DeviceType.DEVICE_TYPE_UPAN, 0);
        waitFor(() -> host.enabled);
        return host;
    }

    /** An attack record (packet 8): attack id, then 0 and the attack ratio. */
    static byte[] attackRecord(int attackId, String ratio) {
        return HexUtil.concat(new byte[] {(byte) (attackId >> 8), (byte) attackId, 0}, ratio.getBytes());
    }

    /** Switched off: its link drops and the app's tries to link again get no answer. */
    void switchOff(BleHost device) {
        ShadowBluetoothDevice shadow = Shadow.extract(device.device);
        shadow.setGattConnectionInterceptor(gatt -> { });
        device.disconnect();
    }

    /** Ends the pages opened so far (the newest first) and the room links, as leaving them would. */
    void close() {
        if (peer != null) {
            peer.close();
        }
        if (service != null) {
            service.closeConnections();
        }
        for (int i = pages.size() - 1; i >= 0; i--) {
            try {
                pages.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        pages.clear();
        // what unbinding posts (Robolectric tells the pages their service is gone) runs now
        idle();
    }

    Player me() {
        return app.getPlayer();
    }

    int speed() {
        return app.getPlayer().valueSpeed;
    }

    /** True while hits do nothing (defence 0 or less). */
    boolean immune() {
        return service.getCommandBuilder().getRightScale() <= 0;
    }

    /** Waits for the tank's tracks to show left/right (sent offset by 100, within 0..200). */
    void waitSpeed(int left, int right) {
        waitFor(() -> tank.leftSpeed == clamp(left) && tank.rightSpeed == clamp(right));
    }

    static int clamp(int speed) {
        return Math.max(0, Math.min(200, speed + 100));
    }

    /** The frames the tank was sent so far, as hex. */
    String frames() {
        StringBuilder hex = new StringBuilder();
        synchronized (tank.writes) {
            for (byte[] chunk : tank.writes) {
                hex.append(HexUtil.toHex(chunk).toLowerCase()).append(' ');
            }
        }
        return hex.toString();
    }

    /** Waits until the app's writes to the tank and the tank's notifications so far went through (a roll-code query's answer comes after both). */
    void drainTank() {
        idle();
        service.startRollCode(TANK);
        waitFor(() -> !service.rollCodeActive);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of the toast shown last. */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview)).getText().toString();
    }

    static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    static void touch(View view, int action) {
        touch(view, action, 1, 1);
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Holds a guide arrow down for the given real time (the guide times holds by the wall clock). */
    static void hold(View arrow, long millis) throws InterruptedException {
        touch(arrow, MotionEvent.ACTION_DOWN);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() <= end) {
            idle();
            Thread.sleep(10);
        }
        touch(arrow, MotionEvent.ACTION_UP);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on (timers, delayed messages, count-downs). */
    static void advance(long millis) {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - done)));
        }
    }

    static void waitFor(Callable<Boolean> condition) {
        AppTestSupport.waitUntil(condition);
    }

    /** As waitFor, for what takes longer in real time (the app's own java.util.Timer tasks). */
    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** One backend call as the app makes it; its reply. */
    private static JSONObject call(AppTestSupport.Call request) throws Exception {
        return new JSONObject(AppTestSupport.call(request));
    }
}
