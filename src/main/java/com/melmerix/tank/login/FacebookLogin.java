/*
 * Runs a Facebook sign-in with the public_profile read permission and hands the user's data to a
 * LoginCallback as a JSON string. The constructor initializes the SDK and registers
 * facebookCallback with a CallbackManager. The hosting activity reaches that manager through
 * getCallbackManager. login starts the flow and stores the callback. On success, the access token
 * drives an asynchronous Graph "me" request; its JSON, with a picture URI added from the current
 * Profile when missing, goes to onSuccess. Cancel and error outcomes go straight to the stored
 * callback.
 */
package com.melmerix.tank.login;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.net.LoginCallback;
import com.melmerix.tank.util.BitmapUtil;
import com.melmerix.tank.util.Logger;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {
    /**
     * The same manager is registered with LoginManager in the constructor, so login results reach
     * facebookCallback only through this instance.
     */
    private final CallbackManager callbackManager;
    private Context context;
    private LoginCallback loginCallback;

    public FacebookLogin(Context context) {
        this.context = context;
        // The SDK is initialized with the application context before the CallbackManager is
        // created and LoginManager is used.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                facebookCallback);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * The outcome arrives later through facebookCallback, which reports to the callback stored
     * here; only one callback is kept, so a second login replaces the first.
     */
    public void login(Activity activity, LoginCallback callback) {
        //登录入口
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        loginCallback = callback;
    }

    /**
     * Instance initializers run before the constructor body, so this field is already set when the
     * constructor registers it.
     */
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Logger.logInfo("sucess = " + loginResult.getAccessToken());
            // Success is not reported yet; the user fields come from the follow-up Graph request.
            requestUserInfo(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            loginCallback.onCancel();
        }

        @Override
        public void onError(FacebookException e) {
            Logger.logInfo("onError = " + e.getMessage());
            loginCallback.onError();
        }
    };

    private void requestUserInfo(AccessToken accessToken) {
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject jsonObject, GraphResponse graphResponse) {
                try {
                    // A Graph error is logged and reported to loginCallback as an error.
                    if (graphResponse.getError() != null) {
                        Logger.logInfo("facebook response error");
                        loginCallback.onError();
                    } else if (graphResponse.getConnection().getResponseCode() == 200) {
                        Logger.logInfo(jsonObject.toString());
                        // The drawable's width and height set the size of the profile picture URI
                        // requested below.
                        int[] size = BitmapUtil.getBitmapSize(context, R.drawable.mypic_big1);
                        final int width = size[0];
                        final int height = size[1];

                        //在拿一次
                        Profile profile = Profile.getCurrentProfile();
                        Logger.logInfo("profile:" + profile);
                        Logger.logInfo(jsonObject.toString());
                        if (profile != null) {
                            // A picture field already in the Graph response is kept; only a
                            // missing one is filled from the profile.
                            if (!jsonObject.has("picture")) {
                                try {
                                    jsonObject.put("picture", profile.getProfilePictureUri(width, height).toString());
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                            // The second argument is null here; of these login classes, only the
                            // Tencent login passes an id in that slot.
                            loginCallback.onSuccess(jsonObject.toString(), null);
                        } else {
                            /** 提示Facebook登录 */
                            LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile"));
                        }
                    }
                } catch (IOException e) {
                    // getResponseCode can throw; in that case an error is reported.
                    ThrowableExtension.printStackTrace(e);
                    loginCallback.onError();
                }
            }

        });
        // The request runs off the calling thread, and onCompleted delivers its result later.
        graphRequest.executeAsync();
    }
}
