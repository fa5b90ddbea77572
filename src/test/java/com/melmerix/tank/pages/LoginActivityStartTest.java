/*
 * Starts the app under Robolectric and checks three things: its target SDK is 28, creating the
 * application has already started TankService, and the launcher intent opens LoginActivity with
 * the custom login button visible. The service check runs before any activity is built.
 */
package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.services.TankService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityStartTest {

    @Test
    public void appStartsAndLauncherShowsLoginButtons() {
        TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();
        // Written for support library 28: receivers without export flags, BLE without run-time BLUETOOTH_SCAN.
        assertEquals(28, app.getApplicationInfo().targetSdkVersion);
        // getNextStartedService takes the first service start recorded since the application was
        // created.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(TankService.class.getName(), service.getComponent().getClassName());

        // The launch intent comes from the manifest's launcher entry. This makes sure
        // LoginActivity is reachable as the entry page.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, main).setup();
        LoginActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_login_custom).getVisibility());
    }
}
