// Stand-in for the Facebook login SDK (com.facebook.FacebookSdk): sign-in with the real SDK goes
// through the Facebook app and servers, which no build or test run has. Only keeps the context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
