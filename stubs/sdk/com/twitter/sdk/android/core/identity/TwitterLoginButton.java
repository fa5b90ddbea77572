// Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity.TwitterLoginButton): Twitter Kit is
// no longer served and signs in through Twitter's app and servers, which no build or test run has.
// A click signs in with the identity the run supplies in system properties: "standin.twitter.id"
// (numeric, required), "standin.twitter.name" (and "standin.twitter.picture", served later by
// TwitterApiClient). As with the real sign-in screen, the result returns to the button's activity:
// its onActivityResult is called (on the main thread) and must hand it to onActivityResult here,
// which calls the callback: success with a TwitterSession when an id is set, failure when none is
// (the cancelled sign-in). Without an activity the result goes straight to onActivityResult.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.SignInScreens;


public class TwitterLoginButton extends Button {
    private static final String TAG = "TwitterLoginButton";
    private static final int REQUEST_AUTHORIZE = 0x7477;
    private static final String EXTRA_USER_ID = "standin.twitter.id";
    private static final String EXTRA_USER_NAME = "standin.twitter.name";

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callback == null) {
            throw new IllegalStateException("Callback must not be null, did you call setCallback?");
        }
        authorize();
        return true;
    }

    private void authorize() {
        String id = System.getProperty("standin.twitter.id");
        Intent data = null;
        int resultCode = Activity.RESULT_CANCELED;
        if (id != null && !id.isEmpty()) {
            try {
                data = new Intent();
                data.putExtra(EXTRA_USER_ID, Long.parseLong(id));
                data.putExtra(EXTRA_USER_NAME, System.getProperty("standin.twitter.name", ""));
                resultCode = Activity.RESULT_OK;
            } catch (NumberFormatException e) {
                Log.w(TAG, "standin.twitter.id is not a number: " + id);
                data = null;
            }
        }
        final Intent result = data;
        final int code = resultCode;
        final Activity activity = findActivity(getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    SignInScreens.deliverActivityResult(activity, REQUEST_AUTHORIZE, code, result);
                } else {
                    onActivityResult(REQUEST_AUTHORIZE, code, result);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTHORIZE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)) {
            TwitterSession session = new TwitterSession(data.getLongExtra(EXTRA_USER_ID, 0L),
                    data.getStringExtra(EXTRA_USER_NAME));
            callback.success(new Result<TwitterSession>(session, null));
        } else {
            callback.failure(new TwitterException("Authorize failed: sign-in cancelled"));
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
