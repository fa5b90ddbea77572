package com.melmerix.tank.pages;

import static com.melmerix.tank.AppTestSupport.call;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.NetworkManager;
import com.melmerix.tank.stubs.backend.BackendServer;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.JsonArrayUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the account tests share: a phone as it is when the app starts (network up, nothing signed
 * in, no third-party app, a fresh page stack), accounts on the backend stand-in, pages opened from
 * intents and destroyed after the test, taps with the click debounce passed, and what the user sees
 * (dialogs, toasts).
 */
final class AccountRig {
    private static final AtomicInteger USERS = new AtomicInteger();
    private static final Map<String, Integer> FINISHED = new HashMap<>();
    private static boolean counting;
    private static final String[] PROPERTIES = {"standin.qq.openid", "standin.qq.nickname", "standin.qq.picture",
            "standin.wechat.code", "standin.facebook.id", "standin.facebook.name", "standin.facebook.picture",
            "standin.twitter.id", "standin.twitter.name", "standin.twitter.picture"};

    final TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();
    final BackendServer backend = AppTestSupport.backend();
    private final List<ActivityController<?>> pages = new ArrayList<>();

    AccountRig() throws Exception {
        clearIdentities();
        // The store and the page stack are statics that outlive one test's application.
        for (String key : new String[] {"user_info", "tank_info", "default_account", "qq_register", "wx_register", "rank_info"}) {
            AccountStore.saveEncrypted(key, "");
        }
        AccountStore.savePlain("fb_register", "");
        AccountStore.savePlain("tt_register", "");
        AccountStore.savePlain("user_guide", "[\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"1\"]");
        Field stack = ActivityStack.class.getDeclaredField("activities");
        stack.setAccessible(true);
        stack.set(null, null);
        // As on a phone with a network: the system's sticky connectivity broadcast reaches each page.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A new password account; returns its name. */
    String newUser(String password, int gold, int coin) {
        String name = "acc" + System.nanoTime() % 100000 + "_" + USERS.incrementAndGet();
        backend.createAccount(name, password, gold, coin);
        return name;
    }

    /** Stores the account's session as a login leaves it (the saved login of a later start). */
    void storeSession(String name, String password) throws Exception {
        String login = call(cb -> ApiClient.getDefaultInstance().loginUser(JsonArrayUtil.toJsonObject(new String[] {
                "user_name", name, "user_password", password, "login_type", "1"}), cb));
        AccountStore.saveUserInfo(new JSONObject(login).getString("data"));
        AccountStore.saveEncrypted("default_account", name + "," + password);
    }

    /** Signs the app in with the stored session, as LoginActivity does before it opens the home page. */
    void signIn(String name, String password) throws Exception {
        storeSession(name, password);
        app.loadUserFromSession();
        app.setLoggedIn(true);
    }

    /** The third-party app is on the phone. */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    <T extends Activity> T open(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    /** The launcher start: LoginActivity, once the app config it asks for on resume was handled. */
    LoginActivity openLogin() {
        int configs = finished("config/get_host");
        LoginActivity login = open(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitUntil(() -> finished("config/get_host") > configs);
        return login;
    }

    /** How many backend calls of this route have been answered and handled so far. */
    static synchronized int finished(String route) {
        if (!counting) {
            counting = true;
            NetworkManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                    .addRequestFinishedListener(request -> count(request.getUrl()));
        }
        Integer n = FINISHED.get(route);
        return n == null ? 0 : n;
    }

    private static synchronized void count(String url) {
        int query = url.indexOf('?');
        String route = query < 0 ? url : url.substring(query + 1).split("&")[0];
        FINISHED.put(route, finished(route) + 1);
    }

    /** No third-party identity on the phone (the sign-in stand-ins read these settings). */
    private static void clearIdentities() {
        for (String key : PROPERTIES) {
            System.clearProperty(key);
        }
    }

    /** Destroys what the test opened, as leaving the app does. */
    void close() {
        clearIdentities();
        for (ActivityController<?> page : pages) {
            try {
                page.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed
            }
        }
        pages.clear();
    }

    void waitUntil(Callable<Boolean> condition) {
        AppTestSupport.waitUntil(condition);
    }

    /** Moves the main looper's clock on (countdowns, delayed messages, click debounce). */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the view after the click debounce of the previous tap. */
    static void tap(View view) {
        advance(700);
        view.performClick();
        advance(0);
    }

    static void tap(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The latest showing dialog of this type (waits for it). */
    <T extends Dialog> T dialog(Class<T> type) {
        waitUntil(() -> shown(type) != null);
        return shown(type);
    }

    /** The latest dialog of this type shown so far, even if it has closed since (waits for one). */
    <T extends Dialog> T latest(Class<T> type) {
        final Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = type.isInstance(d) ? d : found[0];
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The text of the app's latest toast (CustomToast). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_textview)).getText().toString();
    }

    /** The text a dialog with the toast look shows (LoadingToastDialog). */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.toast_textview)).getText().toString();
    }

    String text(int stringId) {
        return app.getString(stringId);
    }

    /** The page the activity started, with time moved on until it did (replies come in real time). */
    static Intent nextStarted(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no page started");
            }
            advance(100);
            Thread.sleep(10);
        }
        return next;
    }

}
