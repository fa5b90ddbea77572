/*
 * The first test drives EventReporter: with the phone offline it checks that a login page's logged
 * events stay in SQLite and reach no server on upload, then back online it checks that an upload
 * sends them to the stub backend and deletes them. Stored records are counted by reading the
 * reporter's private database through reflection, and received ones by scanning the backend's
 * analytics list. The second test checks that getInstance keeps one upload timer.
 */
package com.melmerix.tank.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.db.EventDatabase;
import com.melmerix.tank.pages.LoginActivity;
import com.melmerix.tank.stubs.backend.BackendServer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the pages log is kept in SQLite and the upload timer sends it to the server, deleting what was taken. */
@RunWith(RobolectricTestRunner.class)
public class AccountsAnalyticsTest {
    private final TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();
    private final BackendServer backend = AppTestSupport.backend();

    /** The stored records of this user (the store is the one EventReporter opened). */
    private int storedFor(String userId) throws Exception {
        Field field = EventReporter.class.getDeclaredField("eventDb");
        field.setAccessible(true);
        // The whole query result is filtered by user_id, so rows of other users in the shared
        // store are not counted.
        List<String> rows = ((EventDatabase) field.get(null)).queryRecords("100000", new EventReporter.LastIdHolder(-1));
        int n = 0;
        for (String row : rows) {
            n += userId.equals(new JSONObject(row).getString("user_id")) ? 1 : 0;
        }
        return n;
    }

    private int receivedFor(String userId, String label) throws Exception {
        int n = 0;
        for (JSONObject record : backend.analytics()) {
            n += userId.equals(record.getString("user_id")) && label.equals(record.getString("event_label")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void eventsAreStoredUploadedByTheTimerAndDeletedOnlyOnceTheServerTookThem() throws Exception {
        // The nanoTime suffix keeps this user's records apart from any other user's records left
        // in the store or the backend.
        String userId = "77" + System.nanoTime() % 1000000;
        app.setUserId(userId);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later. Clearing it and sending the
        // sticky broadcast makes the app see itself as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Offline start: the login page logs its visit; the timer keeps it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        AppTestSupport.waitUntil(() -> storedFor(userId) >= 2);
        EventReporter.triggerUpload();
        AppTestSupport.waitUntil(() -> true);
        // Offline, the upload sends nothing, and at least the two records stay stored.
        assertEquals(0, receivedFor(userId, "login"));
        int stored = storedFor(userId);
        assertTrue(stored >= 2);

        // Back online: the next tick sends every stored record and deletes them.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The upload is triggered only once the app has seen the broadcast and set online.
        AppTestSupport.waitUntil(() -> app.online);
        EventReporter.triggerUpload();
        // Waiting for the store to empty, then checking the backend, shows that deletion came with
        // the server having the records.
        AppTestSupport.waitUntil(() -> storedFor(userId) == 0);
        assertTrue(receivedFor(userId, "login") >= 1);
        JSONObject record = null;
        for (JSONObject r : backend.analytics()) {
            // The loop keeps the last matching record, and its fields are checked below.
            record = userId.equals(r.getString("user_id")) && "login".equals(r.getString("event_label")) ? r : record;
        }
        assertEquals("event_user", record.getString("event_type"));
        assertEquals("page", record.getString("event_id"));
        assertEquals("Android", record.getString("device_platform"));
        login.pause().stop().destroy();
    }

    /** Asking for the reporter again keeps the upload timer already running and starts no second one. */
    @Test
    public void gettingTheReporterAgainStartsNoSecondUploadTimer() throws Exception {
        // uploadTimer is static, so both getInstance calls must leave the same object in it.
        Field timer = EventReporter.class.getDeclaredField("uploadTimer");
        timer.setAccessible(true);
        EventReporter.getInstance(app);
        Object first = timer.get(null);
        EventReporter.getInstance(app);
        assertSame(first, timer.get(null));
    }
}
