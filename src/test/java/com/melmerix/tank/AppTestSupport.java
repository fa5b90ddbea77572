package com.melmerix.tank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.services.TankService;

import com.melmerix.tank.stubs.backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * What the app's tests share: one backend stand-in for the whole run (ApiClient keeps the address
 * it is first given), and a wait that runs the main looper until the app has done its part.
 */
public final class AppTestSupport {

    private static BackendServer backend;
    private static final List<Application> earlierApps = new ArrayList<>();

    private AppTestSupport() {
    }

    /** The backend stand-in on 127.0.0.1, started on first use; the app is pointed at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = new BackendServer();
                backend.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("tank.api.url", backend.url());
            System.setProperty("tank.wechat.api.url", backend.url());
        }
        return backend;
    }

    /**
     * Each test is a fresh install: AccountStore keeps the preferences of the app it first met,
     * an earlier test's app in this class loader, so those are emptied before the app starts.
     */
    public static void freshInstall(Application app) {
        for (Application earlier : earlierApps) {
            earlier.getSharedPreferences("default_account", 0).edit().clear().commit();
        }
        earlierApps.add(app);
    }

    /**
     * Does what Android does with the service the app starts: creates the real TankService and
     * hands its binder to every page that binds it.
     */
    public static TankService startService(Application app) {
        Intent intent = new Intent(app, TankService.class);
        TankService service = Robolectric.buildService(TankService.class, intent).create().startCommand(0, 1).get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TankService.class), binder);
        return service;
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 5 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One backend request as the app makes it through ApiClient. */
    public interface Call {
        void send(ResponseCallback callback) throws Exception;
    }

    /** Sends one backend call and returns its (decrypted) reply; an error as a refusal. */
    public static String call(Call call) throws Exception {
        final String[] reply = new String[1];
        call.send(new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                reply[0] = result;
            }

            @Override
            public void onError(Object error) {
                reply[0] = "{\"code\":false,\"data\":\"" + error + "\"}";
            }
        });
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }
}
