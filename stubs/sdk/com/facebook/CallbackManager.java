// Stand-in for the Facebook login SDK (com.facebook.CallbackManager): sign-in with the real SDK goes
// through the Facebook app and servers, which no build or test run has. As with the real SDK, the
// host activity passes its activity results here, and they reach the callbacks registered for
// their request code (see StandInCallbackManager and login.LoginManager).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new StandInCallbackManager();
        }
    }
}
