/*
 * Runs a QQ login through the Tencent SDK and reports the user info as a JSON string, plus the
 * open id, to a LoginCallback. login starts the SDK flow with qqListener. When ret is 0, its
 * handler stores openId, gives the token and expiry to the Tencent instance, and requests the user
 * info. That result goes through uiListener to onSuccess. Both listeners read the shared
 * loginCallback and openId fields, so login must run first.
 */
package com.melmerix.tank.login;

import android.app.Activity;
import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.net.LoginCallback;
import com.melmerix.tank.util.Logger;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentLogin {
    private final Tencent tencent;
    private Context context;
    private LoginCallback loginCallback;
    /**
     * Set by handleLoginResult before the user info request, and read by uiListener when it passes
     * the result on.
     */
    private String openId;
    /**
     * One listener, created in the constructor, serves every login and is handed out by
     * getQqListener.
     */
    private QqListener qqListener;

    public TencentLogin(Context context) {
        this.context = context;

        final String QQ_ID = "YOUR_QQ_APP_ID";
        tencent = Tencent.createInstance(QQ_ID, context);

        qqListener = new QqListener();
    }

    public QqListener getQqListener() {
        return qqListener;
    }

    public void login(Activity activity, LoginCallback callback) {
        tencent.login(activity, "all", qqListener);
        // Stored after tencent.login returns; the listeners call it later.
        loginCallback = callback;
    }

    public void logout() {
        // Only a valid session is logged out; otherwise nothing happens.
        if (tencent != null && tencent.isSessionValid()) {
            tencent.logout(context);
        }
    }

    public Tencent getTencent() {
        return tencent;
    }

    IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // A null result returns here without calling loginCallback, so the caller hears
            // nothing.
            if (o == null) {
                return;
            }

            JSONObject jsonObjTencent = (JSONObject) o;
            // The open id stored during the login step goes along as the second argument.
            loginCallback.onSuccess(jsonObjTencent.toString(), openId);
        }

        @Override
        public void onError(UiError uiError) {
            loginCallback.onError();
        }

        @Override
        public void onCancel() {
            loginCallback.onCancel();
        }
    };

    public class QqListener implements IUiListener {

        /**
         * Private, so only TencentLogin creates the listener.
         */
        private QqListener() {
        }

        @Override
        public void onComplete(Object o) {
            // The SDK result is read as a JSONObject carrying ret, openid, access_token and
            // expires_in.
            JSONObject response = (JSONObject) o;
            handleLoginResult(response);
        }

        protected void handleLoginResult(JSONObject response) {
            try {
                // getInt and getString throw JSONException for a missing key, and the catch below
                // turns that into an error report.
                int ret = response.getInt("ret");
                // Any ret other than 0 ends the login and reports an error to loginCallback.
                if (ret == 0) {
                    openId = response.getString("openid");
                    Logger.logInfo("qqOpenId-->" + openId);

                    String token = response.getString("access_token");
                    String expires = response.getString("expires_in");
                    // The open id and token are set before getQQToken is read, because the
                    // UserInfo request uses that token.
                    tencent.setOpenId(openId);
                    tencent.setAccessToken(token, expires);

                    UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
                    userInfo.getUserInfo(uiListener);
                } else {
                    loginCallback.onError();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                loginCallback.onError();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Logger.logInfo("登录失败");
            loginCallback.onError();
        }

        @Override
        public void onCancel() {
            Logger.logInfo("用户取消授权");
            loginCallback.onCancel();
        }
    }
}
