/*
 * Finishes a third-party sign-in: the broadcast action picks a login type, a parameter set is
 * built from the user's third-party profile, and the server is asked either to log in with it or,
 * when a user is already logged in, to bind it to the stored default account. For QQ, Facebook and
 * LOGINTT the profile is already in AccountStore; for WeChat the intent's code is first exchanged
 * for a token and then a profile through two chained callbacks. onReceive overwrites the shared
 * fields each time and the callback fields read them later, so results follow the most recent
 * broadcast. Outcomes appear as CustomToast messages and local broadcasts.
 */
package com.melmerix.tank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.pages.MyInfoActivity;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.LocaleContextWrapper;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginReceiver extends BroadcastReceiver {

    /**
     * Login type code chosen by the action: "2" WeChat, "3" QQ, "4" Facebook, "5" LOGINTT; it is
     * sent to the server and also indexes the binding failure messages.
     */
    private String loginType;
    private String openId;
    /**
     * Snapshot of the app's login state taken when the broadcast arrives; it decides between login
     * and bind in bindThirdAccount.
     */
    private boolean loggedIn;
    private CustomToast loadingDialog;
    /**
     * Context whose resources follow the app's chosen language; toast text, string lookups and
     * local broadcasts all go through it.
     */
    private Context localizedContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Localizing comes first so that any error toast raised below is already in the app
        // language.
        localizedContext = localizeContext(context);
        loadingDialog = new CustomToast(context);
        String action = intent.getAction();
        loggedIn = TankApplication.getInstance().isLoggedIn();
        openId = intent.getStringExtra("openId");
        String code = intent.getStringExtra("code");
        Logger.logInfo("bind--action-->" + action);

        try {
            // A null action throws on the String switch inside the try and lands in the catch
            // below; an action matching no case sends no request at all.
            switch (action) {
                case "com.melmerix.tank.LOGINWX":
                    loginType = "2";
                    // WeChat is the only path that needs network calls before binding: the code is
                    // traded for a token, then wxLoginCallback and wxRegisterCallback carry the
                    // flow on.
                    ApiClient.getDefaultInstance().requestWechatToken(code, wxLoginCallback);
                    break;

                case "com.melmerix.tank.LOGINQQ":
                    loginType = "3";
                    // QQ, Facebook and LOGINTT build their request straight from profile JSON
                    // already saved in AccountStore.
                    bindThirdAccount(JsonArrayUtil.toJsonObject(buildQqParams()));
                    break;

                case "com.melmerix.tank.LOGINFB":
                    loginType = "4";
                    bindThirdAccount(JsonArrayUtil.toJsonObject(buildFbParams()));
                    break;

                case "com.melmerix.tank.LOGINTT":
                    loginType = "5";
                    bindThirdAccount(JsonArrayUtil.toJsonObject(buildTtParams()));
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.showError(ErrorMessages.getErrorMessage(e, localizedContext));
        }
    }

    private Context localizeContext(Context context) {
        Context contextLocalized = context;
        try {
            // From API 25 a new configuration context is created and returned; below that the
            // locale is set on the existing Resources configuration and the original context is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                LocaleContextWrapper.setLanguage(context, LocaleUtil.getAppLanguage(context));
                Resources res = context.getResources();
                Locale locale = new Locale(LocaleUtil.getAppLanguage(context));
                Configuration config = res.getConfiguration();
                config.setLocale(locale);
                contextLocalized = context.createConfigurationContext(config);
            } else {
                String versionLan = LocaleUtil.getAppLanguage(context);
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Logger.logInfo(configuration.locale.toString());
                configuration.locale = new Locale(versionLan);
                Logger.logInfo(configuration.locale.toString());
                // The locale is changed on these Resources themselves, which is why the unchanged
                // context is returned in this branch.
                resources.updateConfiguration(configuration, dm);
            }
        } catch (Exception e) {
        }

        // Any exception in either branch is ignored and the original context is returned.
        return contextLocalized;

    }

    private void bindThirdAccount(String jsonArr) throws JSONException {

        Logger.logInfo("bind--action-->" + loggedIn + "---" + jsonArr);

        try {
            // Logged out: the third-party profile itself is used to log in.
            if (!loggedIn) {
                ApiClient.getDefaultInstance().loginUser(jsonArr, loginCallback);
            } else {
                // Bind the third-party account to the stored default account
                JSONObject jsonObject = new JSONObject(jsonArr);
                // getDefaultAccount is called twice; entry 0 is the user name and entry 1 the
                // password, which is URL-encoded again after being decoded there.
                jsonObject.put("user_name", getDefaultAccount()[0]);
                jsonObject.put("user_password", URLEncoder.encode(getDefaultAccount()[1], "UTF-8"));

                String param = jsonObject.toString();

                ApiClient.getDefaultInstance().bindAccount(param, bindCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.showError(ErrorMessages.getErrorMessage(e, localizedContext));
        }

    }

    @NonNull
    private String[] buildFbParams() throws JSONException, UnsupportedEncodingException {
        String fbRegister = AccountStore.getPlain("fb_register");
        Logger.logInfo(fbRegister);
        JSONObject jsonObject = new JSONObject(fbRegister);
        // Alternating name and value entries, eight pairs in all; the profile name is URL-encoded,
        // and device_type joins two app values, e.g. deviceInfo "X" with bleSupportLevel 2 gives
        // "X; BLE:2".
        return new String[]{
                "login_location", TankApplication.getInstance().position,
                "user_name", URLEncoder.encode(jsonObject.getString("name"), "UTF-8"),
                "user_password", "",
                "user_pic", jsonObject.getString("picture"),
                "facebook_id", jsonObject.getString("id"),
                "login_type", loginType,
                "device_type", TankApplication.getInstance().deviceInfo + "; BLE:" + TankApplication.getInstance().bleSupportLevel,
                "device_id", TankApplication.getInstance().bluetoothAddress};
    }

    @NonNull
    private String[] buildTtParams() throws JSONException, UnsupportedEncodingException {
        String fbRegister = AccountStore.getPlain("tt_register");
        Logger.logInfo(fbRegister);
        // Same layout as buildFbParams, but picture is read with optString, so a missing picture
        // gives an empty value instead of throwing; name and id stay required and throw
        // JSONException when absent.
        JSONObject jsonObject = new JSONObject(fbRegister);
        return new String[]{
                "login_location", TankApplication.getInstance().position,
                "user_name", URLEncoder.encode(jsonObject.getString("name"), "UTF-8"),
                "user_password", "",
                "user_pic", jsonObject.optString("picture"),
                "twitter_id", jsonObject.getString("id"),
                "login_type", loginType,
                "device_type", TankApplication.getInstance().deviceInfo + "; BLE:" + TankApplication.getInstance().bleSupportLevel,
                "device_id", TankApplication.getInstance().bluetoothAddress};
    }

    @NonNull
    private String[] buildQqParams() throws JSONException, UnsupportedEncodingException {
        // QQ and WeChat profiles are read through getEncrypted, while Facebook and LOGINTT ones
        // are read as plain text.
        String qqRegister = AccountStore.getEncrypted("qq_register");
        Logger.logInfo(qqRegister);
        JSONObject jsonObject = new JSONObject(qqRegister);
        // QQ is keyed by the openId taken from the broadcast intent rather than by a field of the
        // stored profile.
        return new String[]{
                "login_location", TankApplication.getInstance().position,
                "user_name", URLEncoder.encode(jsonObject.getString("nickname"), "UTF-8"),
                "user_password", "",
                "user_pic", jsonObject.getString("figureurl_qq_2"),
                "qq_openid", openId,
                "login_type", loginType,
                "device_type", TankApplication.getInstance().deviceInfo + "; BLE:" + TankApplication.getInstance().bleSupportLevel,
                "device_id", TankApplication.getInstance().bluetoothAddress};
    }

    @NonNull
    private String[] buildWxParams() throws JSONException, UnsupportedEncodingException {
        // Read back right after wxRegisterCallback has stored the fresh profile.
        String wxRegister = AccountStore.getEncrypted("wx_register");
        Logger.logInfo(wxRegister);
        JSONObject jsonObject = new JSONObject(wxRegister);
        return new String[]{
                "login_location", TankApplication.getInstance().position,
                "user_name", URLEncoder.encode(jsonObject.getString("nickname"), "UTF-8"),
                "user_password", "",
                "user_pic", jsonObject.getString("headimgurl"),
                "weixin_unionid", jsonObject.getString("unionid"),
                "login_type", loginType,
                "device_type", TankApplication.getInstance().deviceInfo + "; BLE:" + TankApplication.getInstance().bleSupportLevel,
                "device_id", TankApplication.getInstance().bluetoothAddress};
    }

    /**
     * First WeChat step: parse access_token and openid from the token response and request the
     * user profile with them.
     */
    ResponseCallback wxLoginCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String resp) {
            // A null response is dropped, and parse failures are only printed, so in either case
            // the WeChat flow simply stops without a toast.
            if (resp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    String token = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");
                    ApiClient.getDefaultInstance().requestWechatUserInfo(token, openId, wxRegisterCallback);
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Object error) {
            Logger.logInfo(error.toString());
        }
    };

    /**
     * Second WeChat step: store the profile, build parameters from it and hand them to
     * bindThirdAccount.
     */
    ResponseCallback wxRegisterCallback = new ResponseCallback() {

        @Override
        public void onSuccess(String resp) {
            Logger.logInfo(resp);
            String result = null;
            // Each character becomes one byte under ISO-8859-1, so a pair read as "Ã©" turns into
            // bytes C3 A9, which decode as "é".
            try {
                // The response arrives as ISO-8859-1; re-decode it as UTF-8
                result = new String(resp.getBytes("ISO-8859-1"), "utf-8");
                Logger.logInfo(result);
                // Saved before buildWxParams runs, because that method reads the profile back from
                // AccountStore.
                AccountStore.saveEncrypted("wx_register", result);
                String jsonObject = JsonArrayUtil.toJsonObject(buildWxParams());
                bindThirdAccount(jsonObject);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Object error) {
            Logger.logInfo(error.toString());
        }
    };

    /**
     * Handles the loginUser reply: "code" true means the account is now logged in; false tells
     * listeners to start third-party registration instead.
     */
    ResponseCallback loginCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String resp) {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                boolean code = jsonObject.getBoolean("code");
                String data = jsonObject.getString("data");
                Logger.logInfo(data);
                if (code) {
                    Logger.logInfo(data);
                    loadingDialog.showSuccess(localizedContext.getResources().getString(R.string.Login_loginSuccess));
                    // Order matters: user info is saved before loadUserFromSession reloads it, and
                    // the login flag is set before listeners hear NOTICELOGIN.
                    AccountStore.saveUserInfo(data);
                    TankApplication.getInstance().loadUserFromSession();
                    TankApplication.getInstance().setLoggedIn(true);
                    LocalBroadcastManager.getInstance(localizedContext).sendBroadcast(new Intent("com.melmerix.tank.NOTICELOGIN"));
                    AnalyticsTracker.trackAccount(localizedContext);
                } else {
                    Logger.logInfo(data);
                    LocalBroadcastManager.getInstance(localizedContext).sendBroadcast(new Intent("com.melmerix.tank.NOTICE_THIRD_REGISTER"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Object error) {
            Logger.logInfo(error.toString());
            loadingDialog.showError(ErrorMessages.getErrorMessage(error, localizedContext));
        }
    };


    /**
     * Handles the bindAccount reply: on success the saved user info and the app's login type are
     * refreshed and the MyInfoActivity found in ActivityStack is told to refresh.
     */
    ResponseCallback bindCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String resp) {
            try {
                Logger.logInfo(resp);
                JSONObject jsonObject = new JSONObject(resp);
                boolean code = jsonObject.getBoolean("code");
                String data = jsonObject.getString("data");

                // On failure the message depends on loginType, e.g. "4" gives index 4 - 2 = 2 into
                // bindingFailedStrings.
                if (code) {
                    AccountStore.saveUserInfo(data);
                    TankApplication.getInstance().loadUserFromSession();
                    loadingDialog.showSuccess(localizedContext.getResources().getString(R.string.Binding_Success));
                    // login_type is taken from the returned data, not from this receiver's
                    // loginType.
                    TankApplication.getInstance().loginType = new JSONObject(data).getString("login_type");
                    ((MyInfoActivity) ActivityStack.getInstance().findActivity(MyInfoActivity.class)).refreshUserInfo();
                } else {
                    // Login types start at "2", so shift to a zero-based index
                    loadingDialog.showError(localizedContext.getResources().getString(GameResources.bindingFailedStrings[Integer.parseInt(loginType) - 2]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Bind errors are only logged; no toast is shown for them.
        @Override
        public void onError(Object error) {
            Logger.logInfo(error.toString());
        }
    };


    /**
     * The stored default account is a comma-separated list of URL-encoded parts, e.g.
     * "a%2Cb,p%40ss" yields ["a,b", "p@ss"]; null is returned when the stored string is empty.
     */
    private String[] getDefaultAccount() {

        String strEncryped = AccountStore.getEncrypted("default_account");
        try {
            if (!strEncryped.equals("")) {
                String[] account = strEncryped.split(",");
                // Splitting before decoding lets an encoded comma survive inside a part.
                for (int i = 0; i < account.length; i++)
                    account[i] = java.net.URLDecoder.decode(account[i], "UTF-8");
                return account;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
