// Stand-in for the Tencent QQ open SDK (com.tencent.connect.UserInfo): sign-in goes through an
// installed QQ app, which no build or test run has.
// getUserInfo answers (on the main thread) with the profile of the identity the run supplies in
// system properties "standin.qq.openid", "standin.qq.nickname" and "standin.qq.picture", as
// {ret, nickname, figureurl_qq_2}, when the token is a valid session for that openid; otherwise
// the listener's onError is called.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = token.getOpenId();
        final boolean valid = token.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String knownOpenId = System.getProperty("standin.qq.openid");
                if (!valid || knownOpenId == null || !knownOpenId.equals(openId)) {
                    listener.onError(new UiError(-1, "no valid session for this openid", null));
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("ret", 0);
                    profile.put("nickname", System.getProperty("standin.qq.nickname", ""));
                    profile.put("figureurl_qq_2", System.getProperty("standin.qq.picture", ""));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, "bad profile", e.getMessage()));
                    return;
                }
                listener.onComplete(profile);
            }
        });
    }
}
