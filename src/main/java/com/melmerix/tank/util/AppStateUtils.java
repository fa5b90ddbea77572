package com.melmerix.tank.util;

import android.app.ActivityManager;
import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/**
 * State of the app, the device and the link to a peer.
 */
public class AppStateUtils {
    private static final int PING_TIMEOUT_MS = 1000;

    /**
     * The "brand:..; model:..; SDK:..; Release:.." line built when the application started.
     */
    public static String getDeviceInfo() {
        return TankApplication.getInstance().deviceInfo;
    }

    /**
     * Probes whether the host answers within one second. The probe blocks for up to that time,
     * which paces the heartbeat loops that call it.
     */
    public static boolean canPing(String host) {
        try {
            return InetAddress.getByName(host).isReachable(PING_TIMEOUT_MS);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * True when this app's process is the one the user is looking at.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
