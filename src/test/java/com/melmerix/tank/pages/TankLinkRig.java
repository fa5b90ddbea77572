package com.melmerix.tank.pages;

import static com.melmerix.tank.AppTestSupport.call;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.services.DfuService;
import com.melmerix.tank.stubs.backend.BackendServer;
import com.melmerix.tank.stubs.ble.TankHost;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonArrayUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tank-link tests share: a user signed in as the login leaves it (session, tank list,
 * guides seen), the location permission granted, pages built from their intents, waits that move
 * the main looper's clock on, and the firmware and SN stores put back as a fresh install has them
 * (the store outlives one test's application).
 */
final class TankLinkRig {
    private static final AtomicInteger USERS = new AtomicInteger();

    final TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();
    final BackendServer backend = AppTestSupport.backend();
    final List<ActivityController<?>> pages = new ArrayList<>();
    String userName;
    private ServiceController<DfuService> dfu;
    private int dfuStarts;

    TankLinkRig() {
        // frames only as the clock goes on (the tank-search page animates without end)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the phone is on Wi-Fi, as the sticky connectivity broadcast tells every page
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        clearStores();
    }

    static void clearStores() {
        AccountStore.savePlain("SN_MAC", "");
        AccountStore.savePlain("hardware_new_version_l", "");
        AccountStore.savePlain("hardware_new_version_dfu", "");
        AccountStore.savePlain("user_guide", "[\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\"]");
    }

    /** A new account owning an activated tank of type 1 known by this roll code, signed in through loginUser. */
    TankLinkRig signIn(String rollCodeHex) throws Exception {
        userName = "tlink" + USERS.incrementAndGet() + "_" + System.nanoTime() % 100000;
        backend.createAccount(userName, "secret1", 300, 3);
        backend.giveTank(userName, "1", "Leo", rollCodeHex);
        String login = call(cb -> ApiClient.getDefaultInstance().loginUser(JsonArrayUtil.toJsonObject(new String[] {
                "user_name", userName, "user_password", "secret1", "login_type", "1"}), cb));
        AccountStore.saveUserInfo(new JSONObject(login).getString("data"));
        app.loadUserFromSession();
        app.setLoggedIn(true);
        String tanks = call(cb -> ApiClient.getDefaultInstance().getSelfTank("{}", cb));
        AccountStore.saveTankInfo(new JSONObject(tanks).getString("data"));
        return this;
    }


    <T extends Activity> T open(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    <T extends Activity> T open(Class<T> page) {
        return open(page, new Intent(app, page));
    }

    /** Waits for the page to start an activity of this type and returns its intent. */
    static Intent started(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper, its clock going on 50 ms a step, until the condition holds (15 s real time at most). */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 15 s");
                }
                advance(50);
                Thread.sleep(5);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The latest dialog of this type that is showing, once there is one. */
    static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = new ArrayList<>();
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    shown.add(d);
                }
            }
            return !shown.isEmpty();
        });
        return type.cast(shown.get(shown.size() - 1));
    }

    /** The text of the toast shown last. */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview)).getText().toString();
    }

    /** Every frame the app wrote to the tank, as lower-case hex chunks joined. */
    static String written(TankHost tank) {
        StringBuilder hex = new StringBuilder();
        synchronized (tank.writes) {
            for (byte[] chunk : tank.writes) {
                hex.append(HexUtil.toHex(chunk).toLowerCase()).append(' ');
            }
        }
        return hex.toString();
    }

    /**
     * Android's part in a DFU update while the main looper runs until the condition holds: each
     * DfuService intent the app started (the library starts itself again, e.g. once the tank is
     * in its bootloader) goes to the one real DfuService, which handles it on its worker thread.
     */
    void dfu(Callable<Boolean> condition) {
        await(() -> {
            for (Intent intent = nextDfu(); intent != null; intent = nextDfu()) {
                if (dfu == null) {
                    dfu = Robolectric.buildService(DfuService.class, intent).create();
                }
                dfu.get().onStartCommand(intent, 0, ++dfuStarts);
            }
            return condition.call();
        });
    }

    /** The next DfuService intent the app started, if any (other started services are passed over). */
    Intent nextDfu() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null
                && !DfuService.class.getName().equals(intent.getComponent().getClassName())) {
            // not the DFU service
        }
        return intent;
    }

    /** A linked tank no longer advertises: it leaves the scans (the stand-in keeps every result it was given). */
    @SuppressWarnings("unchecked")
    static void silence(TankHost tank) throws Exception {
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        Field results = ShadowBluetoothLeScanner.class.getDeclaredField("scanResults");
        results.setAccessible(true);
        ((Set<ScanResult>) results.get(scanner)).removeIf(r -> r.getDevice().equals(tank.device));
    }

    /** Ends the pages opened so far, the newest first, and puts the stores back. */
    void close() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            try {
                pages.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        pages.clear();
        if (dfu != null) {
            dfu.destroy();
        }
        clearStores();
        // no firmware newer than any tank's for the tests after these
        backend.setFirmware(0, new byte[] {0});
        backend.setDfuFirmware(0, new byte[] {0});
    }
}
