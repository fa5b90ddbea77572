// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): sign-in goes through an
// installed QQ app, which no build or test run has.
// The QQ app is not rebuilt. Sign-in answers with the identity the run supplies in system
// properties: "standin.qq.openid" (required), "standin.qq.nickname", "standin.qq.picture" (read by
// com.tencent.connect.UserInfo). As with the real QQ app, login() returns to the calling activity:
// its onActivityResult is called (on the main thread) and must hand the result to
// Tencent.onActivityResultData, which calls the listener: onComplete with {ret, openid,
// access_token, expires_in} when an openid is set, onCancel when none is. isSupportSSOLogin answers
// from the same setting.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.SignInScreens;

public class Tencent {
    private static final int REQUEST_LOGIN = 0x5151;
    private static final String PROP_OPENID = "standin.qq.openid";
    private static final String EXTRA_OPENID = "standin.qq.openid";
    private static final String EXTRA_TOKEN = "standin.qq.access_token";
    private static final String EXTRA_EXPIRES = "standin.qq.expires_in";
    /** Lifetime given to issued tokens: 90 days, in seconds. */
    private static final String TOKEN_LIFETIME_SECONDS = "7776000";

    private static final Map<String, Tencent> INSTANCES = new HashMap<String, Tencent>();

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = INSTANCES.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            INSTANCES.put(appId, tencent);
        }
        return tencent;
    }

    public int login(final Activity activity, String scope, IUiListener listener) {
        String openId = System.getProperty(PROP_OPENID);
        final Intent data;
        final int resultCode;
        if (openId == null || openId.isEmpty()) {
            data = null;
            resultCode = Activity.RESULT_CANCELED;
        } else {
            data = new Intent();
            data.putExtra(EXTRA_OPENID, openId);
            data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
            data.putExtra(EXTRA_EXPIRES, TOKEN_LIFETIME_SECONDS);
            resultCode = Activity.RESULT_OK;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SignInScreens.deliverActivityResult(activity, REQUEST_LOGIN, resultCode, data);
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_OPENID)) {
            listener.onCancel();
            return true;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", data.getStringExtra(EXTRA_OPENID));
            response.put("access_token", data.getStringExtra(EXTRA_TOKEN));
            response.put("expires_in", data.getStringExtra(EXTRA_EXPIRES));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, "bad login result", e.getMessage()));
            return true;
        }
        listener.onComplete(response);
        return true;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        String openId = System.getProperty(PROP_OPENID);
        return openId != null && !openId.isEmpty();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
