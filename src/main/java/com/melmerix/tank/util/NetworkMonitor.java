/*
 * Keeps one connectivity receiver registered on the application context and forwards network loss
 * to a single home screen. getInstance builds the shared monitor, and register registers the
 * receiver only on its first call. Each connectivity broadcast checks the active network and calls
 * onNetworkUnavailable on the target if it still exists and is not finishing.
 */
package com.melmerix.tank.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melmerix.tank.pages.MainActivity;

import java.lang.ref.WeakReference;

/**
 * App-wide watcher of the connectivity broadcasts. The screen registered last is told when the
 * network goes away; registering again replaces it, so the home screen can register on every
 * resume.
 */
public class NetworkMonitor {
    private static NetworkMonitor instance;
    private final Context appContext;
    /**
     * Held weakly so the process-wide monitor does not keep a closed screen in memory.
     */
    private WeakReference<MainActivity> target;
    private boolean receiverRegistered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service and no active network both count as disconnected.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            Logger.logInfo("network connected:" + connected);
            MainActivity activity = target == null ? null : target.get();
            if (!connected && activity != null && !activity.isFinishing()) {
                activity.onNetworkUnavailable();
            }
        }
    };

    private NetworkMonitor(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    public void register(MainActivity activity) {
        target = new WeakReference<>(activity);
        // This flag keeps repeated register calls from registering the same receiver twice.
        if (!receiverRegistered) {
            appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }
}
