// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the served jar
// com.umeng.analytics:analytics:6.0.1 lacks onEventBegin/onEventEnd/setAutoLocation/
// updateOnlineConfig, so the members the app calls are written here. Nothing is uploaded:
// every call is logged and recorded in memory (recordedEvents()) so a test can read it.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static boolean debugMode;

    /** What was recorded so far, oldest first, e.g. "onEvent page play". */
    public static List<String> recordedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<String>(EVENTS);
        }
    }

    static void record(String entry) {
        EVENTS.add(entry);
        if (debugMode) {
            Log.d(TAG, entry);
        }
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void openActivityDurationTrack(boolean enabled) {
        record("openActivityDurationTrack " + enabled);
    }

    public static void setAutoLocation(boolean enabled) {
        record("setAutoLocation " + enabled);
    }

    public static void updateOnlineConfig(Context context) {
        record("updateOnlineConfig");
    }

    public static void onPageStart(String page) {
        record("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        record("onPageEnd " + page);
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent " + eventId + " " + label);
    }

    public static void onEventBegin(Context context, String eventId) {
        record("onEventBegin " + eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        record("onEventEnd " + eventId);
    }
}
