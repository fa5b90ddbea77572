/*
 * Records analytics events as JSON strings in a local EventDatabase and uploads them in batches.
 * getInstance creates the shared state and starts a Timer that calls uploadPendingEvents every 60
 * seconds. The log methods build a record with user, device and time fields and insert it at once.
 * Each upload reads at most 50 stored records and posts them as one JSON array. It deletes the
 * sent rows only when the server answers with code true, so a failed batch stays for the next
 * tick. Per-event start times held in memory feed the event_use_time field.
 */
package com.melmerix.tank.util;

import android.content.Context;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.db.EventDatabase;
import com.melmerix.tank.net.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Assigned only in the constructor, and every log method writes through it, so getInstance
     * must run before any event is logged.
     */
    private static EventDatabase eventDb;
    /**
     * Maps an event id to its start time in milliseconds, filled by markEventStart. This class
     * never removes entries, so a later log of the same id still measures from the latest mark.
     */
    private static Map<String, Long> eventStartTimes;
    private static EventReporter eventReporter;
    private static Context appContext;
    private static TimerTask uploadTask;
    private static Timer uploadTimer;

    /**
     * Out-parameter for queryRecords. It starts at -1, and a value still at -1 after the query is
     * treated as no records.
     */
    public static class LastIdHolder {
        public long rowId;

        LastIdHolder(long id) {
            rowId = id;
        }
    }

    /**
     * Batch size per upload and timer period in seconds. The period is multiplied by 1000 because
     * Timer takes milliseconds.
     */
    private static int maxLogCount = 50;
    private static int uploadIntervalSeconds = 60;

    static void triggerUpload() {
        uploadPendingEvents();
    }

    EventReporter(Context context) {
        appContext = context;
        eventStartTimes = new HashMap<>();
        eventDb = new EventDatabase(context);
    }

    /**
     * Only the first context is kept, and only the first call starts the upload timer.
     */
    public static EventReporter getInstance(Context context) {
        if (eventReporter == null) {
            eventReporter = new EventReporter(context);
            startUploadTimer();
        }
        return eventReporter;
    }

    /**
     * logEvent and logEventQuick both store a user record with an empty label.
     */
    public static void logEvent(Context ctx, String type) {
        logEventWithLabel(ctx, type, "");
    }

    public static void logEventWithLabel(Context ctx, String type, String label) {
        buildUserEvent(ctx, type, label);
    }

    /**
     * Overwrites any earlier mark for the same id.
     */
    public static void markEventStart(Context ctx, String id) {
        eventStartTimes.put(id, System.currentTimeMillis());
    }

    public static void logEventQuick(Context ctx, String type) {
        buildUserEvent(ctx, type, "");
    }

    public static void startUploadTimer() {
        uploadTask = new TimerTask() {

            @Override
            public void run() {
                triggerUpload();
            }
        };
        uploadTimer = new Timer();
        // The first run comes after 60000 ms and then one every 60000 ms, so timer-driven uploads
        // run on the Timer's own background thread.
        uploadTimer.schedule(uploadTask, uploadIntervalSeconds * 1000, uploadIntervalSeconds * 1000);
    }

    private static void saveRecord(String data) {
        eventDb.insert(data);
    }

    private static void uploadPendingEvents() {
        try {
            // Uploads run only when online is true.
            if (!TankApplication.getInstance().online) {
                Logger.logInfo("net work not connect");
                return;
            }
            LastIdHolder lastId = new LastIdHolder(-1);
            JSONArray records = new JSONArray();
            // maxLogCount is passed as a string limit, which caps each batch at 50 records.
            List<String> list = eventDb.queryRecords(String.valueOf(maxLogCount), lastId);
            Logger.logInfo("count: " + lastId.rowId + "size:" + list.size());

            // An empty list or an id left at -1 ends the tick without any network call.
            if (list.isEmpty() || lastId.rowId == -1) {
                Logger.logInfo("there isn't logs");
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                records.put(new JSONObject(list.get(i)));
            }

            ApiClient.getDefaultInstance().reportAnalysis(records.toString(), "YOUR_ANALYTICS_SECRET", new ResponseCallback() {
                @Override
                public void onSuccess(String responseStr) {
                    Logger.logInfo(responseStr);
                    // A response containing "data error" is logged and the batch is kept; this is
                    // checked as plain text before any JSON parse.
                    if (responseStr.contains("data error")) {
                        Logger.logInfo("data error");
                        return;
                    }
                    try {
                        JSONObject jsonResult = new JSONObject(responseStr);
                        // optBoolean gives false when code is missing, so only a true code deletes
                        // the uploaded rows up to lastId.rowId; any other answer leaves them for
                        // the next tick.
                        boolean code = jsonResult.optBoolean("code");
                        if (code) {
                            eventDb.deleteUpTo(String.valueOf(lastId.rowId));
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onError(Object error) {
                    Logger.logInfo(error.toString());
                }
            });
        } catch (Exception e) {
            // Any exception, including a stored record that is not valid JSON, is printed and the
            // tick ends with the batch still stored.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns "" for a null id, "0" if the id was never marked, and otherwise whole seconds since
     * the mark. Both times are truncated to seconds before subtracting: a start of 1000999 ms and
     * a current time of 1001000 ms give 1001 - 1000 = 1, though only 1 ms passed.
     */
    private static String elapsedSecondsSince(String key) {
        String elapsed = "";
        if (key == null) return elapsed;
        if (!eventStartTimes.containsKey(key)) {
            elapsed = "0";
        } else {
            long current = System.currentTimeMillis() / 1000L;
            // start times are stored in milliseconds
            long started = eventStartTimes.get(key).longValue() / 1000L;
            elapsed = String.valueOf(current - started);
        }
        return elapsed;
    }

    /**
     * Builds a user event record and stores it, with null ids or labels written as empty strings.
     * event_time is the current epoch time in seconds.
     */
    private static void buildUserEvent(Context ctx, String eventId, String eventLabel) {
        try {
            JSONObject record = new JSONObject();
            record.put("event_type", "event_user");
            record.put("zega_analyze_key", "YOUR_APP_KEY");
            record.put("device_platform", "Android");
            record.put("user_id", StringUtils.nullToEmpty(TankApplication.getInstance()
                    .getUserIdString()));
            record.put("device_id", StringUtils.nullToEmpty(TankApplication.getInstance().bluetoothAddress));
            record.put("event_id", StringUtils.nullToEmpty(eventId));
            record.put("event_label", StringUtils.nullToEmpty(eventLabel));
            String elapsed = elapsedSecondsSince(eventId);
            record.put("event_use_time", elapsed);
            record.put("event_time", StringUtils.nullToEmpty(String.valueOf(System.currentTimeMillis() / 1000L)));
            Logger.logInfo(record.toString());
            saveRecord(record.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Stores a system event with app version, location and device fields. It then marks
     * EVENT_APP_DURATION so that a later logAppDuration reports the seconds since this call.
     */
    public static void logSystemEvent(Context ctx) {
        try {
            JSONObject record = new JSONObject();
            record.put("event_type", "event_system");
            record.put("zega_analyze_key", "YOUR_APP_KEY");
            record.put("user_id", StringUtils.nullToEmpty(TankApplication.getInstance()
                    .getUserIdString()));
            record.put("device_id", StringUtils.nullToEmpty(TankApplication.getInstance().bluetoothAddress));
            record.put("app_version", String.valueOf(3491));
            record.put("gps_location", TankApplication.getInstance().position);
            record.put("device_platform", "Android");
            record.put("device_os", Build.VERSION.SDK);
            record.put("device_type",
                    StringUtils.nullToEmpty(TankApplication.getInstance().deviceInfo));
            record.put("event_time", StringUtils.nullToEmpty(String.valueOf(System.currentTimeMillis() / 1000L)));
            Logger.logInfo(record.toString());
            saveRecord(record.toString());
            markEventStart(ctx, "EVENT_APP_DURATION");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Reports the seconds since logSystemEvent marked EVENT_APP_DURATION, or "0" if it never ran.
     */
    public static void logAppDuration(Context ctx) {
        buildUserEvent(ctx, "EVENT_APP_DURATION", "");
    }

}
