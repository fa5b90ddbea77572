package com.melmerix.tank.pages;

import static com.melmerix.tank.AppTestSupport.call;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.stubs.ble.TankHost;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.JsonArrayUtil;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the home, garage, help and settings tests share: a user signed in as the login leaves it
 * (user info and tank list stored, guides seen), pages opened from intents, and time moved on so
 * that the bars' exit animations end and the pages they start open.
 */
final class HomeRig {
    private static final AtomicInteger USERS = new AtomicInteger();

    static final String TANK = "AA:BB:CC:00:00:07";

    final TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();
    String userName;
    String tanks;
    TankService service;
    TankHost tank;

    /** A new account with this gold and these coins, owning a tank of type 1 named Leo. */
    HomeRig signIn(int gold, int coin) throws Exception {
        userName = "home" + System.nanoTime() % 100000 + "_" + USERS.incrementAndGet();
        AppTestSupport.backend().createAccount(userName, "secret1", gold, coin);
        AppTestSupport.backend().giveTank(userName, "1", "Leo", "01112233");
        String login = call(cb -> ApiClient.getDefaultInstance().loginUser(JsonArrayUtil.toJsonObject(new String[] {
                "user_name", userName, "user_password", "secret1", "login_type", "1"}), cb));
        AccountStore.saveUserInfo(new JSONObject(login).getString("data"));
        app.loadUserFromSession();
        app.setLoggedIn(true);
        tanks = new JSONObject(call(cb -> ApiClient.getDefaultInstance().getSelfTank("{}", cb))).getString("data");
        AccountStore.saveTankInfo(tanks);
        AccountStore.savePlain("user_guide", "[\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\"]");
        // The store outlives one test's application (a static of the first): settings back to their defaults.
        AccountStore.saveBoolean("has_new_announcement", false);
        AccountStore.saveBoolean("music_long", true);
        AccountStore.saveBoolean("music_short", true);
        return this;
    }

    /** Links the user's tank over BLE as the connecting page does, from the practice-or-battle page. */
    HomeRig linkTank() throws Exception {
        if (tank == null) {
            tank = new TankHost(TANK);
            tank.advertise();
        }
        SelectPlayActivity page = open(SelectPlayActivity.class, new Intent().putExtra("address", TANK));
        AppTestSupport.waitUntil(() -> (service = page.tankService) != null);
        service.prepareScan();
        service.connectDevice(TANK, DeviceType.DEVICE_TYPE_TANK, 0);
        AppTestSupport.waitUntil(() -> service.peers.containsKey(TANK) && TANK.equals(service.getTankAddress()));
        app.connectionState = 1;
        app.tankAddress = TANK;
        app.setSecondaryConfig("01112233", new JSONArray(tanks).getJSONObject(0).toString());
        return this;
    }

    /** The phone joins the Wi-Fi network ssid (or drops every network when null): the system broadcast follows. */
    static void wifiOn(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ssid == null) {
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(wifi).setConnectionInfo(info);
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(10);
    }


    static <T extends Activity> T open(Class<T> page, Intent intent) {
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Moves the main looper's clock on (animations, delayed messages, click debounce). */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Moves time on in steps until the condition holds (at most 10 s of looper time), giving the
     * server's answers, which come on their own threads, real time between the steps.
     */
    static void advanceUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i == 100) {
                throw new AssertionError("condition not met");
            }
            advance(100);
            Thread.sleep(30);
        }
    }

    /** Taps the view, lets the bars slide out, and returns the page this activity started. */
    static Intent tapAndFollow(Activity from, View view) throws Exception {
        advance(700);
        view.performClick();
        final Intent[] next = new Intent[1];
        advanceUntil(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The latest dialog of this type that is showing, or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        advanceUntil(() -> shown(type) != null);
        return shown(type);
    }

    /** Idles the main looper until the condition holds, for up to 15 s of real time (timers on their own threads). */
    static void waitReal(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            advance(0);
            Thread.sleep(20);
        }
    }

    static <T extends View> T find(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }
}
