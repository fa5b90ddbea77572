// Stand-in for the game's HTTP server, the host net/ApiClient talks to (routes "<url>?module/action").
package com.melmerix.tank.stubs.backend;

import com.melmerix.tank.data.GameData;
import com.melmerix.tank.util.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps accounts, tanks, balances, sign-in days, third-party ids, the tanks made (roll code, type
 * and SN, as the production records), firmware and the analytics it receives in memory, and also
 * answers the two WeChat OAuth calls when the app's "tank.wechat.api.url" points here. Calls for a
 * signed-in user carry user_id and the JSON encrypted with the login token; their replies are
 * encrypted with the same token (ResponseHandler mode 1).
 */
public class BackendServer {

    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Third-party id keys the app sends, in login_type order 2..5. */
    private static final String[] THIRD_KEYS = {"weixin_unionid", "qq_openid", "facebook_id", "twitter_id"};

    /** Sign-in reward of the days 1..7 of a streak: type and amount. */
    private static final String[][] SIGN_REWARDS = {{"user_gold", "100"}, {"user_gold", "200"}, {"user_gold", "300"},
            {"user_gold", "400"}, {"user_gold", "500"}, {"user_gold", "600"}, {"user_coin", "10"}};

    /** Badge keys of user_game_budge, in the order of the badge flags of a top-list row. */
    private static final String[] BADGES = {"badgeKill2", "badgeKill3", "badgeKillNoDie", "badgeTop0", "badgeTop1",
            "badgeTop2", "badgeTop3", "badgePerfect", "badgeLast"};

    private static class Tank {
        String gid, type, name, hasSkill = "", equipSkill = "0,0,0,0,0,0", score = "0", status = "1";
        String[] equipment = {"000000000", "000000000", "000000000"};
    }

    private static class User {
        String id, name, password, token, loginType = "1", pic = "mypic1";
        int coin, gold, honour;
        String gameInfo = "{\"dieLife\":\"0\",\"attackLife\":\"0\",\"gameNum\":\"0\",\"firstNum\":\"0\"}";
        String badges = "{\"badgeKill2\":\"0\",\"badgeKill3\":\"0\",\"badgeKillNoDie\":\"0\",\"badgeTop0\":\"0\",\"badgeTop1\":\"0\","
                + "\"badgeTop2\":\"0\",\"badgeTop3\":\"0\",\"badgePerfect\":\"0\",\"badgeLast\":\"0\"}";
        double distance, distanceMonth;
        String month = "";
        boolean resetAllowed;
        TreeSet<Long> signDays = new TreeSet<>();
        List<Tank> tanks = new ArrayList<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> thirdIds = new HashMap<>();        // "key:id" -> user id
    private final Map<String, String[]> madeTanks = new HashMap<>();     // roll code hex -> {tank type, SN hex}
    private final Map<String, String[]> wechatCodes = new HashMap<>();   // code -> {unionid, nickname}
    private final Map<String, String> wechatTokens = new HashMap<>();    // access token -> code
    private final Map<String, byte[]> firmware = new HashMap<>();        // "bin" / "dfu" -> file
    private final Map<String, Integer> firmwareVersion = new HashMap<>();
    private final Map<String, String> firmwareMd5 = new HashMap<>();      // announced instead of the file's own
    private final List<JSONObject> analytics = new ArrayList<>();
    private final List<JSONObject> homeButtons = new ArrayList<>();
    private final String analyticsSecret;
    private String appVersion = "3.4.9.1", appNote = "";
    private int nextUserId = 1001, nextGid = 1;
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() {
        this("YOUR_ANALYTICS_SECRET");
    }

    /** @param analyticsSecret the secret the app signs analytics uploads with */
    public BackendServer(String analyticsSecret) {
        this.analyticsSecret = analyticsSecret;
    }

    // ------------------------------------------------------------------ control (tests)

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Base address: what fetchAppConfig names as host_main and what "tank.api.url" should be set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/serverV3/";
    }

    /** Creates a password account and returns its user_id. */
    public synchronized String createAccount(String name, String password, int gold, int coin) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.name = name;
        user.password = password;
        user.gold = gold;
        user.coin = coin;
        users.put(user.id, user);
        return user.id;
    }

    /** Gives the user an activated tank of this type (1..6), known to the server by its roll code hex; returns tank_gid. */
    public synchronized String giveTank(String userName, String tankType, String tankName, String rollCodeHex) {
        User user = byName(userName);
        Tank tank = tankOf(user, tankType, true);
        tank.name = tankName;
        tank.status = "1";
        if (rollCodeHex != null) {
            // an activated tank's roll code is its SN
            madeTanks.put(upper(rollCodeHex), new String[] {tankType, upper(rollCodeHex)});
        }
        return tank.gid;
    }

    /** Sets the score of the user's tank of this type, as games reported to the real server raise it (rankings). */
    public synchronized void setTankScore(String userName, String tankType, int score) {
        tankOf(byName(userName), tankType, true).score = String.valueOf(score);
    }

    /** Binds a third-party id (key weixin_unionid, qq_openid, facebook_id or twitter_id) to the account. */
    public synchronized void bindThirdParty(String userName, String idKey, String id) {
        bind(byName(userName), idKey, id);
    }

    /** A tank made with this SN (its first byte the type), known by its roll code and, once activated, by the SN (both hex). */
    public synchronized void setTankSerial(String rollCodeHex, String snHex) {
        String[] made = {String.valueOf(Integer.parseInt(snHex.substring(0, 2), 16)), snHex};
        madeTanks.put(upper(rollCodeHex), made);
        madeTanks.put(upper(snHex), made);
    }

    /** A WeChat authorisation code the OAuth stand-in accepts, and the account it stands for. */
    public synchronized void addWechatUser(String code, String unionId, String nickname) {
        wechatCodes.put(code, new String[]{unionId, nickname});
    }

    /** The YModem firmware (tank.bin) offered by getUpdateInfo. */
    public synchronized void setFirmware(int version, byte[] file) {
        firmware.put("bin", file.clone());
        firmwareVersion.put("bin", version);
        firmwareMd5.remove("bin");
    }

    /** The Nordic DFU package (tankDFU.zip) offered by getDeviceUpdateInfo. */
    public synchronized void setDfuFirmware(int version, byte[] file) {
        firmware.put("dfu", file.clone());
        firmwareVersion.put("dfu", version);
        firmwareMd5.remove("dfu");
    }

    /** Announces this MD5 for the firmware of this kind ("bin" / "dfu") instead of the file's own: a file damaged on the server. */
    public synchronized void setFirmwareMd5(String kind, String md5) {
        firmwareMd5.put(kind, md5);
    }

    /** App version ("x.y.z.w") and announcement text that checkAppVersion answers. */
    public synchronized void setAppVersion(String version, String note) {
        appVersion = version;
        appNote = note;
    }

    /** Adds a home-page promo button ({button_frame, button_image, page_url, share_info, ...}). */
    public synchronized void addHomeButton(JSONObject button) {
        homeButtons.add(button);
    }

    /** The user's state as the app gets it (user-info fields) plus "tanks", or null for an unknown name. */
    public synchronized JSONObject userState(String userName) {
        User user = findByName(userName);
        if (user == null) {
            return null;
        }
        try {
            return userInfo(user).put("tanks", tankList(user)).put("user_name", user.name).put("password", user.password)
                    .put("sign_days", user.signDays.size());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int getGold(String userName) {
        return byName(userName).gold;
    }

    public synchronized int getCoin(String userName) {
        return byName(userName).coin;
    }

    /** Analytics records received so far, in order. */
    public synchronized List<JSONObject> analytics() {
        return new ArrayList<>(analytics);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            String route = parse(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("sns/oauth2/access_token")) {
                reply(exchange, wechatToken(params.get("code")).getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (path.endsWith("sns/userinfo")) {
                // Like WeChat: UTF-8 bytes with no charset named (the app re-decodes them).
                reply(exchange, wechatUserInfo(params.get("access_token")).getBytes(StandardCharsets.UTF_8), "application/json");
            } else if ("config/firmware_file".equals(route) && firmwareBytes(params.get("kind")) != null) {
                reply(exchange, firmwareBytes(params.get("kind")), "application/octet-stream");
            } else {
                reply(exchange, route(route, params).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized byte[] firmwareBytes(String kind) {
        return firmware.get(kind);
    }

    private synchronized String route(String route, Map<String, String> p) throws Exception {
        switch (route) {
            case "config/get_host":
                return new JSONObject().put("code", true).put("data", new JSONObject().put("host_main", url())).toString();
            case "config/app_version":
                return new JSONObject().put("code", "200")
                        .put("message", new JSONObject().put("note", appNote).put("version", appVersion)).toString();
            case "config/firmware":
                return firmwareInfo("bin").toString();
            case "config/firmware_dfu": {
                JSONObject info = firmwareInfo("dfu");
                return new JSONObject().put("code", info.getBoolean("code")).put("data", info.toString()).toString();
            }
            case "user/check_name":
                return new JSONObject().put("code", findByName(p.get("user_name")) != null).toString();
            case "user/check_tank":
                return new JSONObject().put("code", checkTanks(p.get("user_name"), p.get("data"))).toString();
            case "user/reset_password":
                return resetPassword(new JSONObject(p.get("data"))).toString();
            case "tank/roll_code": {
                String[] made = madeTanks.get(upper(p.get("roll_code")));
                return (made == null ? fail("unknown tank") : new JSONObject().put("code", true).put("data", made[1])).toString();
            }
            case "tank/can_update":
                return new JSONObject().put("code", true)
                        .put("data", canUpdate(p.get("roll_code"), p.get("version")) ? "1" : "0").toString();
            case "huodong/home_page":
                return homePage(p.get("user_id"), p.get("user_token")).toString();
            case "analysis/report":
                return report(p.get("data"), p.get("sign"));
            case "shop/tank":
            case "shop/device":
                return shopPage(route, p.get("user_id"), p.get("user_token"));
            default:
                return encrypted(route, p);
        }
    }

    /** Routes sent with user_id and data = JSON encrypted with the login token ("" when signed out). */
    private String encrypted(String route, Map<String, String> p) throws Exception {
        String userId = p.containsKey("user_id") ? p.get("user_id") : "";
        User user = users.get(userId);
        if (!userId.isEmpty() && (user == null || user.token == null)) {
            return "send_data_error";
        }
        String key = user == null ? "" : user.token;
        JSONObject req;
        try {
            req = new JSONObject(CryptoUtils.decrypt(p.get("data"), key));
        } catch (Exception e) {
            return "send_data_error";
        }
        if (user == null && !route.equals("user/login") && !route.equals("user/register")) {
            return "send_data_error";
        }
        JSONObject reply;
        try {
            reply = route.equals("user/login") ? login(req) : route.equals("user/register") ? register(req) : signedIn(route, user, req);
        } catch (JSONException | NumberFormatException e) {
            reply = fail("bad request: " + e.getMessage());
        }
        return seal(reply.toString(), key);
    }

    private JSONObject signedIn(String route, User user, JSONObject req) throws Exception {
        switch (route) {
            case "user/bind":
                return bindAccount(user, req);
            case "user/change_password":
                if (!user.password.equals(decode(req.optString("old_password")))) {
                    return fail("wrong password");
                }
                user.password = decode(req.getString("new_password"));
                return ok(userInfo(user));
            case "user/update_info": {
                JSONObject config = new JSONObject(req.getString("user_config"));
                if (config.has("user_pic")) {
                    user.pic = config.getString("user_pic");
                }
                if (config.has("user_name")) {
                    user.name = decode(config.getString("user_name"));
                }
                return ok(userInfo(user));
            }
            case "shop/buy_gold": {
                int gold = Integer.parseInt(req.getString("gold_num"));
                int cost = gold / 100;
                if (gold <= 0 || user.coin < cost) {
                    return fail("lack of diamond");
                }
                user.coin -= cost;
                user.gold += gold;
                return ok(userInfo(user));
            }
            case "shop/buy_equipment":
                return buyEquipment(user, req);
            case "shop/charge_result":
                // Payment success or failure as the payment service told the app; the balance is the server's.
                return "1".equals(req.optString("code")) && "finished".equals(req.optString("status"))
                        ? ok(userInfo(user)) : fail("payment not finished");
            case "tank/list":
                return ok(tankList(user));
            case "tank/update": {
                JSONObject config = new JSONObject(req.getString("tank_config"));
                Tank tank = tankOf(user, req.getString("tank_type"), true);
                if (config.has("tank_name")) {
                    tank.name = decode(config.getString("tank_name"));
                }
                if (config.has("status")) {
                    tank.status = config.getString("status");
                }
                return ok(tankList(user)).put("info", userInfo(user));
            }
            case "tank/move": {
                // the app names its tank by the roll code it keeps as the tank's key
                Tank tank = tankByRollCode(user, req.optString("tank_gid"));
                for (Tank t : user.tanks) {
                    if (t.gid.equals(req.optString("tank_gid"))) {
                        tank = t;
                    }
                }
                double move = Double.parseDouble(req.getString("tank_move"));
                if (tank == null || move < 0) {
                    return fail("no such tank");
                }
                thisMonth(user);
                user.distance += move;
                user.distanceMonth += move;
                return ok(userInfo(user));
            }
            case "game/result":
                return addGameResult(user, req.getJSONArray("result"), "1".equals(req.optString("first")));
            case "rank/top":
                return ranking(user);
            case "huodong/sign_info":
                return ok(signList(user).toString());
            case "huodong/sign":
                return claimSign(user);
            default:
                return fail("unknown route " + route);
        }
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject login(JSONObject req) throws Exception {
        for (int i = 0; i < THIRD_KEYS.length; i++) {
            String id = req.optString(THIRD_KEYS[i]);
            if (!id.isEmpty()) {
                String userId = thirdIds.get(THIRD_KEYS[i] + ":" + id);
                if (userId == null) {
                    return fail("not registered");
                }
                return ok(userInfo(newSession(users.get(userId))));
            }
        }
        User user = findByName(req.optString("user_name"));
        if (user == null || !user.password.equals(decode(req.optString("user_password")))) {
            return fail("user does not exist or wrong password");
        }
        return ok(userInfo(newSession(user)));
    }

    /** A new account; login_type "2".."5" with open_id makes a third-party account of that id. */
    private JSONObject register(JSONObject req) throws Exception {
        String name = decode(req.optString("user_name"));
        String password = decode(req.optString("user_password"));
        if (name.isEmpty() || password.isEmpty()) {
            return fail("user name or password is empty");
        }
        if (findByName(name) != null) {
            return fail("user name already exists");
        }
        int third = "2345".indexOf(req.optString("login_type"));
        String openId = req.optString("open_id");
        if (third >= 0 && !openId.isEmpty() && thirdIds.containsKey(THIRD_KEYS[third] + ":" + openId)) {
            return fail("already registered");
        }
        User user = users.get(createAccount(name, password, 0, 0));
        if (req.has("user_pic")) {
            user.pic = req.getString("user_pic");
        }
        if (third >= 0 && !openId.isEmpty()) {
            thirdIds.put(THIRD_KEYS[third] + ":" + openId, user.id);
            user.loginType = req.getString("login_type");
        }
        return ok(userInfo(newSession(user)));
    }

    private User newSession(User user) {
        user.token = randomText(32);
        return user;
    }

    private JSONObject bindAccount(User user, JSONObject req) throws Exception {
        if (!user.password.equals(decode(req.optString("user_password")))) {
            return fail("wrong password");
        }
        for (String key : THIRD_KEYS) {
            String id = req.optString(key);
            if (!id.isEmpty()) {
                String owner = thirdIds.get(key + ":" + id);
                if (owner != null && !owner.equals(user.id)) {
                    return fail("already bound to another account");
                }
                bind(user, key, id);
                return ok(userInfo(user));
            }
        }
        return fail("no third-party id");
    }

    private void bind(User user, String key, String id) {
        for (int i = 0; i < THIRD_KEYS.length; i++) {
            if (THIRD_KEYS[i].equals(key)) {
                thirdIds.put(key + ":" + id, user.id);
                user.loginType = String.valueOf(12 + i);
                return;
            }
        }
        throw new IllegalArgumentException("unknown third-party key " + key);
    }

    /** Ownership proof: one of the tanks the app read over BLE sent the roll code of a tank made of a type the user owns. */
    private boolean checkTanks(String userName, String data) throws JSONException {
        User user = findByName(userName);
        if (user == null || data == null) {
            return false;
        }
        JSONObject seen = new JSONObject(data);
        for (java.util.Iterator<String> it = seen.keys(); it.hasNext(); ) {
            String hex = upper(seen.getString(it.next()));
            for (String rollCode : madeTanks.keySet()) {
                if (hex.contains(rollCode) && tankByRollCode(user, rollCode) != null) {
                    user.resetAllowed = true;
                }
            }
        }
        return user.resetAllowed;
    }

    private JSONObject resetPassword(JSONObject req) throws Exception {
        User user = findByName(req.optString("user_name"));
        if (user == null || !user.resetAllowed) {
            return fail("ownership not proved");
        }
        user.password = decode(req.getString("user_password"));
        user.resetAllowed = false;
        user.token = null;
        return new JSONObject().put("code", true);
    }

    // ------------------------------------------------------------------ shop, ranking, sign-in, home

    private JSONObject buyEquipment(User user, JSONObject req) throws Exception {
        int attr = Integer.parseInt(req.getString("equipment_type"));
        int id = Integer.parseInt(req.getString("equipment_id"));
        String type = req.getString("tank_type");
        Tank tank = tankOf(user, type, false);
        if (tank == null || !"1".equals(tank.status)) {
            return fail("tank not owned");
        }
        if (attr < 0 || attr > 2 || id < 1 || id > 9) {
            return fail("no such equipment");
        }
        String mask = new JSONArray(GameData.tileMaskJson).getJSONArray(Integer.parseInt(type) - 1).getString(attr);
        StringBuilder bits = new StringBuilder(tank.equipment[attr]);
        while (bits.length() < 9) {
            bits.append('0');
        }
        if (mask.charAt(id - 1) != '1' || bits.charAt(id - 1) == '1') {
            return fail("equipment not available");
        }
        int price = Integer.parseInt(new JSONArray(GameData.equipmentConfigJson).getJSONArray(attr).getJSONArray(id - 1).getString(2));
        if (user.gold < price) {
            return fail("lack of gold");
        }
        user.gold -= price;
        bits.setCharAt(id - 1, '1');
        tank.equipment[attr] = bits.toString();
        return ok(userInfo(user)).put("info", tankList(user));
    }

    private JSONObject ranking(User self) throws JSONException {
        List<User> all = new ArrayList<>(users.values());
        for (User u : all) {
            thisMonth(u);
        }
        JSONArray byScore = new JSONArray();
        all.sort((a, b) -> Integer.compare(monthScore(b), monthScore(a)));
        for (User u : all) {
            if (monthScore(u) > 0) {
                byScore.put(rankEntry(u).put("user_score_month", String.valueOf(monthScore(u))));
            }
        }
        JSONArray byDistance = new JSONArray();
        all.sort((a, b) -> Double.compare(b.distanceMonth, a.distanceMonth));
        for (User u : all) {
            byDistance.put(rankEntry(u).put("tank_distance_month", number(u.distanceMonth))
                    .put("user_score_month", String.valueOf(monthScore(u))));
        }
        int best = 0;
        for (Tank t : self.tanks) {
            best = Math.max(best, Integer.parseInt(t.score));
        }
        String attackSelf = monthScore(self) == 0 ? "false" : new JSONObject()
                .put("user_score_month", String.valueOf(monthScore(self))).put("score_month_max", String.valueOf(best)).toString();
        String moveSelf = self.distanceMonth == 0 ? "false"
                : new JSONObject().put("tank_distance_month", number(self.distanceMonth)).toString();
        JSONObject info = new JSONObject().put("attack_self", attackSelf).put("move_self", moveSelf)
                .put("user_attack_score_list", byScore);
        return ok(byDistance).put("info", info);
    }

    /**
     * The player's row of the referee's top list (index, name, kills, deaths, damage done and taken,
     * shots, hits, gold, honour, nine badge flags, tank type, ...) and whether it finished first:
     * gold, honour, game info and badges go to the account, the honour to the score of its tank.
     */
    private JSONObject addGameResult(User user, JSONArray row, boolean first) throws JSONException {
        user.gold += row.getInt(8);
        user.honour += row.getInt(9);
        JSONObject info = new JSONObject(user.gameInfo);
        String[] keys = {"attackLife", "dieLife", "gameNum", "firstNum"};
        int[] adds = {row.getInt(2), row.getInt(3), 1, first ? 1 : 0};
        for (int i = 0; i < keys.length; i++) {
            info.put(keys[i], String.valueOf(info.getInt(keys[i]) + adds[i]));
        }
        user.gameInfo = info.toString();
        JSONObject badges = new JSONObject(user.badges);
        for (int i = 0; i < BADGES.length; i++) {
            badges.put(BADGES[i], String.valueOf(badges.getInt(BADGES[i]) + row.getInt(10 + i)));
        }
        user.badges = badges.toString();
        Tank tank = tankOf(user, row.getString(19), false);
        if (tank != null) {
            tank.score = String.valueOf(Integer.parseInt(tank.score) + row.getInt(9));
        }
        return ok(userInfo(user)).put("info", tankList(user));
    }

    private JSONObject rankEntry(User u) throws JSONException {
        return new JSONObject().put("user_id", u.id).put("user_name", encode(u.name)).put("user_pic", u.pic)
                .put("user_honour", String.valueOf(u.honour)).put("user_game_info", u.gameInfo).put("user_game_budge", u.badges);
    }

    /** Score of the month: the sum of the user's tank scores. */
    private int monthScore(User u) {
        int sum = 0;
        for (Tank t : u.tanks) {
            sum += Integer.parseInt(t.score);
        }
        return sum;
    }

    private void thisMonth(User u) {
        String month = YearMonth.now().toString();
        if (!month.equals(u.month)) {
            u.month = month;
            u.distanceMonth = 0;
        }
    }

    /** Seven days of the current streak: "2" claimed, "1" claimable today, "0" later. */
    private JSONArray signList(User user) throws JSONException {
        long today = LocalDate.now().toEpochDay();
        boolean claimedToday = user.signDays.contains(today);
        int streak = streak(user, claimedToday ? today : today - 1);
        int done = claimedToday ? (streak - 1) % 7 + 1 : streak % 7;
        JSONArray list = new JSONArray();
        for (int i = 0; i < 7; i++) {
            String status = i < done ? "2" : (i == done && !claimedToday ? "1" : "0");
            list.put(new JSONObject().put("status", status).put("type", SIGN_REWARDS[i][0]).put("value", SIGN_REWARDS[i][1]));
        }
        return list;
    }

    private int streak(User user, long lastDay) {
        int n = 0;
        while (user.signDays.contains(lastDay - n)) {
            n++;
        }
        return n;
    }

    private JSONObject claimSign(User user) throws JSONException {
        long today = LocalDate.now().toEpochDay();
        if (user.signDays.contains(today)) {
            return fail("already signed in today");
        }
        String[] reward = SIGN_REWARDS[streak(user, today - 1) % 7];
        if (reward[0].equals("user_gold")) {
            user.gold += Integer.parseInt(reward[1]);
        } else {
            user.coin += Integer.parseInt(reward[1]);
        }
        user.signDays.add(today);
        return ok(userInfo(user));
    }

    private JSONObject homePage(String userId, String token) throws JSONException {
        User user = users.get(userId);
        if (user == null || user.token == null || !user.token.equals(token)) {
            return fail("login timeout");
        }
        return ok(new JSONArray(homeButtons).toString());
    }

    private String shopPage(String route, String userId, String token) {
        User user = users.get(userId);
        String who = user != null && user.token != null && user.token.equals(token) ? user.name + ": " + user.gold + " gold, "
                + user.coin + " coins" : "not signed in";
        return "<html><body><h1>" + (route.equals("shop/tank") ? "Tanks" : "Game devices") + "</h1><p>" + who + "</p></body></html>";
    }

    private String report(String data, String sign) throws JSONException {
        if (data == null || sign == null || !sign.equals(CryptoUtils.md5(data + analyticsSecret))) {
            return "data error";
        }
        JSONArray records = new JSONArray(data);
        for (int i = 0; i < records.length(); i++) {
            analytics.add(records.getJSONObject(i));
        }
        return new JSONObject().put("code", true).put("count", records.length()).toString();
    }

    // ------------------------------------------------------------------ tanks and firmware

    private boolean canUpdate(String rollCode, String version) {
        if (!madeTanks.containsKey(upper(rollCode)) || !firmware.containsKey("bin")) {
            return false;
        }
        try {
            return firmwareVersion.get("bin") > Integer.parseInt(version);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** {version, file_url, file_size, file_md5}; the md5 of a YModem .bin is taken over its Base64 text, as the app checks it. */
    private JSONObject firmwareInfo(String kind) throws Exception {
        byte[] file = firmware.get(kind);
        if (file == null) {
            return fail("no firmware");
        }
        byte[] summed = kind.equals("bin") ? Base64.getEncoder().encode(file) : file;
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(summed)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        return new JSONObject().put("code", true).put("version", String.valueOf(firmwareVersion.get(kind)))
                .put("file_url", url() + "?config/firmware_file&kind=" + kind).put("file_size", String.valueOf(file.length))
                .put("file_md5", firmwareMd5.containsKey(kind) ? firmwareMd5.get(kind) : md5.toString());
    }

    private Tank tankOf(User user, String type, boolean create) {
        for (Tank t : user.tanks) {
            if (t.type.equals(type)) {
                return t;
            }
        }
        if (!create) {
            return null;
        }
        Tank tank = new Tank();
        tank.gid = String.valueOf(nextGid++);
        tank.type = type;
        tank.name = "";
        user.tanks.add(tank);
        return tank;
    }

    /** The user's tank of the type the tank made with this roll code (hex) is, or null. */
    private Tank tankByRollCode(User user, String rollCodeHex) {
        String[] made = madeTanks.get(upper(rollCodeHex));
        return made == null ? null : tankOf(user, made[0], false);
    }

    private JSONArray tankList(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Tank t : user.tanks) {
            list.put(new JSONObject().put("user_id", user.id).put("tank_type", t.type).put("tank_name", encode(t.name))
                    .put("tank_equipment", new JSONArray(java.util.Arrays.asList(t.equipment)).toString())
                    .put("tank_has_skill", t.hasSkill).put("tank_equip_skill", t.equipSkill).put("tank_score", t.score)
                    .put("status", t.status).put("tank_gid", t.gid));
        }
        return list;
    }

    // ------------------------------------------------------------------ WeChat OAuth

    private synchronized String wechatToken(String code) throws JSONException {
        // Only the code parameter is read here. The appid, secret and grant_type that WeChat's
        // access_token call also requires are ignored. A known code also stays valid after use and
        // never lapses, unlike WeChat, where a code can be exchanged only once and expires after a
        // few minutes.
        String[] account = code == null ? null : wechatCodes.get(code);
        if (account == null) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString();
        }
        // The token is announced with expires_in 7200 but this stub never expires it, unlike
        // WeChat, where it stops working after that time.
        String token = randomText(24);
        wechatTokens.put(token, code);
        // This reply has no refresh_token, unlike WeChat's access_token reply, which includes one.
        return new JSONObject().put("access_token", token).put("expires_in", 7200).put("openid", openId(code))
                .put("scope", "snsapi_userinfo").put("unionid", account[0]).toString();
    }

    private synchronized String wechatUserInfo(String token) throws JSONException {
        // Only access_token is checked, and the openid parameter that WeChat's sns/userinfo call
        // also takes is ignored.
        String code = token == null ? null : wechatTokens.get(token);
        if (code == null) {
            return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential").toString();
        }
        String[] account = wechatCodes.get(code);
        // The reply lacks the sex, province, city, country and privilege fields that WeChat's
        // userinfo reply carries.
        return new JSONObject().put("openid", openId(code)).put("nickname", account[1]).put("headimgurl", "")
                .put("unionid", account[0]).toString();
    }

    private String openId(String code) {
        // The openid is computed from the account's union id, so it stays fixed for that account,
        // unlike WeChat, which issues openids itself per app.
        return "o" + CryptoUtils.md5("openid:" + wechatCodes.get(code)[0]).substring(0, 27);
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject userInfo(User u) throws JSONException {
        return new JSONObject().put("login_token", u.token == null ? "" : u.token).put("user_id", u.id)
                .put("user_name", encode(u.name)).put("login_type", u.loginType).put("user_coin", String.valueOf(u.coin))
                .put("user_gold", String.valueOf(u.gold)).put("user_honour", String.valueOf(u.honour))
                .put("user_game_info", u.gameInfo).put("user_game_budge", u.badges).put("tank_distance", number(u.distance))
                .put("user_pic", u.pic);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", true).put("data", data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("code", false).put("data", message);
    }

    /** Mode-1 reply: 20 random characters, then Base64 of the AES text keyed by md5(prefix + token). */
    private String seal(String plain, String token) throws Exception {
        String prefix = randomText(20);
        return prefix + CryptoUtils.encryptRaw(plain, CryptoUtils.md5(prefix + "" + token).substring(10, 25));
    }

    private User findByName(String name) {
        if (name == null) {
            return null;
        }
        String decoded = decode(name);
        for (User u : users.values()) {
            if (u.name.equals(name) || u.name.equals(decoded)) {
                return u;
            }
        }
        return null;
    }

    private User byName(String name) {
        User user = findByName(name);
        if (user == null) {
            throw new IllegalArgumentException("no user " + name);
        }
        return user;
    }

    /** The route is the first query part without '=' ("?user/login&..."); the rest are parameters. */
    private static String parse(String query, Map<String, String> params) throws UnsupportedEncodingException {
        String route = "";
        if (query == null || query.isEmpty()) {
            return route;
        }
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                route = route.isEmpty() ? URLDecoder.decode(part, "UTF-8") : route;
            } else {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return route;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String upper(String text) {
        return text == null ? "" : text.toUpperCase(Locale.US);
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return text.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
