// Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata.TalkingDataGA): not served
// by Maven Central. Nothing is uploaded: every call of the TalkingData stand-ins is logged and
// recorded in memory (recordedEvents()) so a test can read it.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {
    private static final String TAG = "TalkingDataGA";
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static boolean verbose = true;

    /** What was recorded so far, oldest first, e.g. "onEvent page {type=play}". */
    public static List<String> recordedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<String>(EVENTS);
        }
    }

    static void record(String entry) {
        EVENTS.add(entry);
        if (verbose) {
            Log.d(TAG, entry);
        }
    }

    public static void init(Context context, String appId, String channel) {
        record("init " + appId + " " + channel);
    }

    public static void setVerboseLogDisabled() {
        verbose = false;
    }

    public static void onResume(Activity activity) {
        record("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        record("onPause " + activity.getClass().getSimpleName());
    }

    public static void onEvent(String eventId, Map<String, Object> values) {
        record("onEvent " + eventId + " " + values);
    }
}
