// Stand-in for the Facebook login SDK (com.facebook.login.LoginManager): sign-in with the real SDK
// goes through the Facebook app and servers, which no build or test run has.
// Sign-in answers with the identity the run supplies in system properties: "standin.facebook.id"
// (required), "standin.facebook.name", "standin.facebook.picture" (a picture URL; optional).
// As with the real login screen, logInWithReadPermissions returns to the calling activity: its
// onActivityResult is called (on the main thread) and must hand the result to its
// CallbackManager, which calls the FacebookCallback registered with it: onSuccess with a fresh
// AccessToken for that id (and Profile.getCurrentProfile() set) when an id is set, onCancel when
// none is.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.StandInCallbackManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import standin.SignInScreens;

public class LoginManager {
    private static final int REQUEST_LOGIN = 0x4642;
    private static final String EXTRA_TOKEN = "standin.facebook.token";
    private static final String EXTRA_ID = "standin.facebook.id";
    private static final String EXTRA_NAME = "standin.facebook.name";
    private static final String EXTRA_PICTURE = "standin.facebook.picture";
    private static final String EXTRA_PERMISSIONS = "standin.facebook.permissions";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((StandInCallbackManager) callbackManager).registerCallback(REQUEST_LOGIN,
                new StandInCallbackManager.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        handleResult(resultCode, data, callback);
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        String id = System.getProperty("standin.facebook.id");
        final Intent data;
        final int resultCode;
        if (id == null || id.isEmpty()) {
            data = null;
            resultCode = Activity.RESULT_CANCELED;
        } else {
            data = new Intent();
            data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
            data.putExtra(EXTRA_ID, id);
            data.putExtra(EXTRA_NAME, System.getProperty("standin.facebook.name", ""));
            data.putExtra(EXTRA_PICTURE, System.getProperty("standin.facebook.picture"));
            data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
            resultCode = Activity.RESULT_OK;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SignInScreens.deliverActivityResult(activity, REQUEST_LOGIN, resultCode, data);
            }
        });
    }

    private static void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        String token = data.getStringExtra(EXTRA_TOKEN);
        String id = data.getStringExtra(EXTRA_ID);
        if (token == null || id == null) {
            callback.onError(new FacebookException("Login result carries no access token"));
            return;
        }
        ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        AccessToken accessToken = new AccessToken(token, id,
                permissions != null ? permissions : new ArrayList<String>());
        String picture = data.getStringExtra(EXTRA_PICTURE);
        Profile.setCurrentProfile(new Profile(id, data.getStringExtra(EXTRA_NAME),
                picture != null && !picture.isEmpty() ? Uri.parse(picture) : null));
        callback.onSuccess(new LoginResult(accessToken));
    }
}
