package com.melmerix.tank;

import com.facebook.soloader.SoLoader;
import com.melmerix.tank.app.TankApplication;

/**
 * The real TankApplication, started as on a phone, after two things a phone has: SoLoader (under
 * Fresco) in test mode, since Robolectric has no native library folder, and the backend (its
 * stand-in) up, with the app pointed at it. The service it starts is then created as Android
 * would, so that pages bind the real one.
 */
public class RobolectricTankApplication extends TankApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        AppTestSupport.freshInstall(this);
        AppTestSupport.backend();
        super.onCreate();
        AppTestSupport.startService(this);
    }
}
