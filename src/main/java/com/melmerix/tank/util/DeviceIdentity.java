package com.melmerix.tank.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this phone, announced in the room discovery broadcasts.
 */
public class DeviceIdentity {
    private static final String PREFS = "device_identity";
    private static final String KEY = "identity";

    /**
     * The system ANDROID_ID; a device without one gets a random id that is kept in the app's
     * preferences, so it stays the same across runs.
     */
    public static String getIdentity(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
