package com.melmerix.tank.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.util.CryptoUtils;
import com.melmerix.tank.util.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Client of the game server. Routes follow the server's "?module/action" style, e.g.
 * "<baseUrl>?user/login". Calls made for a signed-in user send their JSON encrypted with the login
 * token (CryptoUtils.encryptWithKey) in the query string and get a reply encrypted the same way
 * (ResponseHandler mode 1); the others send and get plain text (mode 2).
 *
 * The bootstrap address is a setting: the system property "tank.api.url", else the string
 * resource api_base_url. After fetchAppConfig the caller sets baseUrl to the host the server
 * names and calls initUrls().
 */
public class ApiClient {

    private static ApiClient instance;

    private Context context;

    /**
     * Address of the bootstrap call; it does not follow baseUrl.
     */
    private String configUrl;

    /**
     * Server every other call goes to.
     */
    public String baseUrl;

    /**
     * Web page for buying a tank the user does not own yet.
     */
    public String shopsUrl;

    /**
     * Web page for buying a game device; callers append "&user_id=..&user_token=..".
     */
    public String buyDeviceUrl;

    /**
     * WeChat's OAuth server, a setting too ("tank.wechat.api.url").
     */
    private String wechatUrl;

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
        configUrl = System.getProperty("tank.api.url", this.context.getString(R.string.api_base_url));
        wechatUrl = System.getProperty("tank.wechat.api.url", "https://api.weixin.qq.com/");
        baseUrl = configUrl;
        initUrls();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public static ApiClient getDefaultInstance() {
        return instance;
    }

    /**
     * Rebuilds the page addresses from baseUrl.
     */
    public void initUrls() {
        shopsUrl = url("shop/tank");
        buyDeviceUrl = url("shop/device");
        Logger.logInfo("baseUrl = " + baseUrl);
    }

    private String url(String route) {
        return baseUrl + "?" + route;
    }

    // ---------------------------------------------------------------- app and firmware (plain)

    public void fetchAppConfig(ResponseCallback callback) {
        sendGet(configUrl + "?config/get_host", callback);
    }

    public void checkAppVersion(ResponseCallback callback) {
        sendGet(url("config/app_version") + "&platform=android", callback);
    }

    public void getUpdateInfo(String version, ResponseCallback callback) {
        sendGet(url("config/firmware") + "&version=" + Uri.encode(version), callback);
    }

    public void getDeviceUpdateInfo(ResponseCallback callback) {
        sendGet(url("config/firmware_dfu"), callback);
    }

    // ---------------------------------------------------------------- account

    public void loginUser(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("user/login", json, callback);
    }

    /**
     * Creates the account (RegisterDialog); the reply is the same as loginUser's.
     */
    public void registerUser(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("user/register", json, callback);
    }

    public void bindAccount(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("user/bind", json, callback);
    }

    public void resetPassword(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("user/change_password", json, callback);
    }

    public void updateUserInfo(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("user/update_info", json, callback);
    }

    /**
     * Asks whether the user name exists (first step of a forgotten password).
     */
    public void fetchAppConfigForUser(String userName, ResponseCallback callback) {
        sendGet(url("user/check_name") + "&user_name=" + Uri.encode(userName), callback);
    }

    /**
     * Proves the account by its tanks: each BLE address with the hex of the info the tank sent.
     */
    public void fetchAppConfigWithData(String userName, Map<String, String> tankData, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", userName);
        params.put("data", new JSONObject(tankData).toString());
        sendParams("user/check_tank", params, callback);
    }

    public void requestResetPassword(String json, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", json);
        sendParams("user/reset_password", params, callback);
    }

    // ---------------------------------------------------------------- WeChat sign-in (plain)

    public void requestWechatToken(String code, ResponseCallback callback) {
        sendGet(wechatUrl + "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                + Uri.encode(code) + "&grant_type=authorization_code", callback);
    }

    /**
     * Sent as a form, so the reply is decoded with the charset its headers name.
     */
    public void requestWechatUserInfo(String token, String openId, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("openid", openId);
        ResponseHandler handler = new ResponseHandler(context, callback, 2);
        NetworkManager.getInstance(context).addToRequestQueue(handler.createParamsRequest(wechatUrl + "sns/userinfo", params));
    }

    // ---------------------------------------------------------------- shop

    public void buyGold(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("shop/buy_gold", json, callback);
    }

    public void buyAttack(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("shop/buy_equipment", json, callback);
    }

    public void reportChargeFinished(String orderNo, String code, String status, ResponseCallback callback) throws Exception {
        String json = new JSONObject().put("order_no", orderNo).put("code", code).put("status", status).toString();
        sendEncrypted("shop/charge_result", json, callback);
    }

    // ---------------------------------------------------------------- tanks

    public void getSelfTank(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("tank/list", json, callback);
    }

    public void updateTankInfo(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("tank/update", json, callback);
    }

    public void moveTank(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("tank/move", json, callback);
    }

    public void getAnotherTank(String rollCode, String tankAddress, ResponseCallback callback) {
        sendGet(url("tank/roll_code") + "&roll_code=" + Uri.encode(rollCode) + "&tank_address=" + Uri.encode(tankAddress), callback);
    }

    /**
     * The last argument is the firmware version or type the caller read from the tank.
     */
    public void checkDeviceUpdate(String rollCode, String tankAddress, String version, ResponseCallback callback) {
        sendGet(url("tank/can_update") + "&roll_code=" + Uri.encode(rollCode) + "&tank_address=" + Uri.encode(tankAddress)
                + "&version=" + Uri.encode(version), callback);
    }

    // ---------------------------------------------------------------- game

    /**
     * This phone's own row of the referee's top list at game over, for the account and its tank;
     * the reply is the user info with the tank list as "info".
     */
    public void reportGameResult(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("game/result", json, callback);
    }

    // ---------------------------------------------------------------- ranking, sign-in, home

    public void getTopRanking(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("rank/top", json, callback);
    }

    public void getSignInfo(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("huodong/sign_info", json, callback);
    }

    public void updateSignInfo(String json, ResponseCallback callback) throws Exception {
        sendEncrypted("huodong/sign", json, callback);
    }

    /**
     * The object's own fields (user_id, user_token, device, screen) are sent as the form.
     */
    public void getHomePage(JSONObject para, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = para.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, para.optString(key));
        }
        sendParams("huodong/home_page", params, callback);
    }

    // ---------------------------------------------------------------- analytics

    /**
     * The records go as they are, signed with md5(records + secret).
     */
    public void reportAnalysis(String records, String secret, ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", records);
        params.put("sign", CryptoUtils.md5(records + secret));
        sendParams("analysis/report", params, callback);
    }

    // ---------------------------------------------------------------- transport

    /**
     * GET in the query string: user_id and the JSON encrypted with the login token ("" while
     * signed out). The reply is decrypted with the same token.
     */
    private void sendEncrypted(String route, String json, ResponseCallback callback) throws Exception {
        TankApplication app = TankApplication.getInstance();
        String userId = app.isLoggedIn() ? app.getUserIdString() : "";
        // encryptWithKey already URL-encodes its Base64 part.
        String data = CryptoUtils.encryptWithKey(json, app.getActiveLoginToken());
        ResponseHandler handler = new ResponseHandler(context, callback, 1);
        add(handler.createStringRequest(url(route) + "&user_id=" + Uri.encode(userId) + "&data=" + data));
    }

    private void sendGet(String requestUrl, ResponseCallback callback) {
        ResponseHandler handler = new ResponseHandler(context, callback, 2);
        add(handler.createStringRequest(requestUrl));
    }

    private void sendParams(String route, Map<String, String> params, ResponseCallback callback) {
        ResponseHandler handler = new ResponseHandler(context, callback, 2);
        add(handler.createParamsRequest(url(route), params));
    }

    private <T> void add(Request<T> request) {
        NetworkManager.getInstance(context).addToRequestQueue(request);
    }
}
