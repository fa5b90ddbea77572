/*
 * Acts as the process-wide holder of game settings, connection flags and the signed-in account,
 * reached through the static getInstance that onCreate fills in. onCreate sets defaults, wires the
 * crash handler, push, analytics, network and social SDKs, reads the distribution channel and
 * starts TankService, which stopGameService later ends. Account fields come from the stored
 * user-info JSON through loadUserFromSession or loadUserInfo, and initPlayer turns them into the
 * local Player with fixed starting stats. Tank configs then overwrite that Player's tank fields
 * and attack, defense and speed. Lazily created concurrent maps hold players, timers and counters
 * shared across screens.
 */
package com.melmerix.tank.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.model.TankInfo;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.EventReporter;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.common.AppInitializer;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.view.CrashHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TankApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static TankApplication instance;
    private Intent serviceIntent;

    public int connectionState;
    public int defaultModeRes;
    public int gameType;
    public GameMode gameMode;
    public GameStatus gameStatus;
    public GameGroup gameGroup;
    public boolean gameOverHandled;
    public boolean isConnected;
    public boolean onWifi;
    public boolean online;
    public boolean isSoundOn;
    public boolean isVibrateOn;
    public boolean isNotificationOn;
    public boolean networkAvailable;
    public boolean isLoading;
    public int practiceAttackId;
    public int replayCount;
    public int selectedMap;
    public int selectedTeam;
    public int roundCount;
    public int scoreLimit;
    public int timeLimit;
    public String channel;
    public String networkType;
    public String bluetoothAddress;
    public String deviceInfo;
    public String appId;
    public String tankAddress;
    public String position;
    public String levelList;
    public boolean isTankAiMode;
    public boolean isGamePaused;
    public int bleSupportLevel;
    public int rank;
    public int score;
    public int dieCount;
    public int coins;
    public int selectedStar;
    public int level;
    public int bindResult;
    public int selectedTank;
    public boolean wxInstalled;
    public boolean qqInstalled;
    public boolean facebookInstalled;
    public boolean twitterInstalled;

    public JSONArray playerArray;
    public String aiTankAddress;
    public String nickname;
    public long pollInterval;
    public int scoreTarget;
    public int gameMinutes;
    public int readyPlayerCount;
    /**
     * Keyed by a String id; created on first getPlayers call and serialized by getPlayersJson.
     */
    private ConcurrentHashMap<String, Player> players;
    private Map<String, Timer> timers;
    private Map<String, Integer> counters;

    // Account
    private boolean loggedIn;
    private String loginToken;
    private String userId;
    private String userName;
    public String loginType;
    private String userCoin;
    private String userGold;
    private String userHonour;
    private String userGameInfo;
    private String userGameBudge;
    private String tankDistance;
    private String userPic;

    /**
     * The local user's own Player; created in onCreate and filled from account data by initPlayer.
     */
    private Player player;
    private TankInfo defaultConfig;
    private TankInfo secondaryConfig;

    public static long startTimestamp;

    public synchronized static TankApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo("onCreate");
        // Assigned first so that code started later in this method can already reach the
        // application through getInstance.
        instance = this;
        loggedIn = false;
        onWifi = false;
        online = false;
        gameOverHandled = false;
        networkType = "0";
        deviceInfo = "unknown";
        bluetoothAddress = "unknown";
        position = "0,0";
        levelList = "";
        tankAddress = "";
        connectionState = 0;
        aiTankAddress = "";
        pollInterval = 5;
        isLoading = false;
        defaultModeRes = R.string.Host_meleeMode;

        // Installed before the SDK setup below, so crashes during that setup also reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));

        JPushInterface.init(this);

        // 友盟
        MobclickAgent.updateOnlineConfig(getApplicationContext());

        ApiClient.getInstance(getApplicationContext());

        IWXAPI wxapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        EventReporter.getInstance(getApplicationContext());

        try {
            // Reads the UMENG_CHANNEL meta-data from the manifest; if the package lookup fails,
            // the channel falls back to the fixed name in the catch.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            channel = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            channel = "talkingData";
            ThrowableExtension.printStackTrace(e);
        }
        Logger.logInfo("on create:" + channel);

        player = new Player();
        secondaryConfig = new TankInfo();

        gameType = 0;
        gameGroup = GameGroup.GAME_GROUP_NONE;
        scoreTarget = 3;
        gameMinutes = 3;
        readyPlayerCount = 1;

        // The intent is kept in a field because stopGameService needs the same target to stop the
        // service.
        serviceIntent = new Intent(this, TankService.class);
        startService(serviceIntent);

        AppInitializer.init(this);
        initDeviceInfo();
        Logger.logInfo("create complete" + player.toString());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded on older platforms.
        MultiDex.install(this);
    }

    public Map<String, Timer> getTimers() {
        if (timers == null) {
            timers = new ConcurrentHashMap<>();
        }
        return timers;
    }

    private void initDeviceInfo() {
        StringBuilder result = new StringBuilder();
        // Builds one line such as brand:X; model:Y; SDK:28; Release:9 from the platform Build
        // constants.
        result.append("brand:")
                .append(Build.BOARD)
                .append("; model:")
                .append(Build.MODEL)
                .append("; SDK:")
                .append(Build.VERSION.SDK_INT)
                .append("; Release:")
                .append(Build.VERSION.RELEASE);
        deviceInfo = result.toString();
    }

    public void stopGameService() {
        stopService(serviceIntent);
    }

    /**
     * Synchronized so two threads calling it first cannot each create a separate map.
     */
    public synchronized ConcurrentHashMap<String, Player> getPlayers() {
        if (players == null) {
            players = new ConcurrentHashMap<>();
        }
        return players;
    }

    public void clearPlayers() {
        getPlayers().clear();
    }

    /**
     * Produces an array of arrays: each player's toArray is turned into a JSON string, parsed back
     * and nested, so two players give [[...],[...]] and an empty map gives []; any JSONException
     * returns null.
     */
    public String getPlayersJson() {
        try {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, Player> entry : getPlayers().entrySet()) {
                String s = JsonArrayUtil.toJsonArray(entry.getValue().toArray());
                JSONArray jsonArray = new JSONArray(s);
                array.put(jsonArray);
            }
            return array.toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public Map<String, Integer> getCounters() {
        if (counters == null) {
            counters = new ConcurrentHashMap<>();
        }
        return counters;
    }

    public void clearCounters() {
        getCounters().clear();
    }

    private void applyAttributes(TankInfo Config) {
        Config.loadDeviceInfo(this);
        // Integer division by 10 drops the last digit, so a stored 85 gives 8; a non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        player.valueAttack = Integer.valueOf(Config.getDeviceId()) / 10;
        player.valueDefense = Integer.valueOf(Config.getVersionName()) / 10;
        player.valueSpeed = Integer.valueOf(Config.getSerial()) / 10;
        Logger.logInfo("valueAttack:" + player.valueAttack + " valueDefense:" + player.valueDefense + " valueSpeed;" + player.valueSpeed);
    }

    /**
     * Unlike loadUserInfo, a missing login_token yields an empty string here, while every other
     * key is required; a missing key throws, leaving the earlier fields set and skipping
     * initPlayer.
     */
    public void loadUserFromSession() {
        String str = AccountStore.getUserInfo();
        Logger.logInfo(str);
        try {
            JSONObject json = new JSONObject(str);
            loginToken = json.optString("login_token");
            userId = json.getString("user_id");
            userName = json.getString("user_name");
            loginType = json.getString("login_type");
            userCoin = json.getString("user_coin");
            userGold = json.getString("user_gold");
            userHonour = json.getString("user_honour");
            userGameInfo = json.getString("user_game_info");
            userGameBudge = json.getString("user_game_budge");
            tankDistance = json.getString("tank_distance");
            userPic = json.getString("user_pic");
            initPlayer();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Refreshes the account fields without rebuilding the Player; every key including login_token
     * is required, and a missing one stops the update part way.
     */
    public void loadUserInfo(int level) {
        String str = AccountStore.getUserInfo();
        Logger.logInfo(str);
        try {
            JSONObject json = new JSONObject(str);
            loginToken = json.getString("login_token");
            userId = json.getString("user_id");
            userName = json.getString("user_name");
            loginType = json.getString("login_type");
            userCoin = json.getString("user_coin");
            userGold = json.getString("user_gold");
            userHonour = json.getString("user_honour");
            // The level list is looked up from the honour value just read, so the honour field
            // must come before it.
            Map<?, ?> map = GameResources.getLevelInfo(userHonour);
            levelList = (String) map.get("level_list");
            userGameInfo = json.getString("user_game_info");
            userGameBudge = json.getString("user_game_budge");
            tankDistance = json.getString("tank_distance");
            userPic = json.getString("user_pic");
            // Only level 1 copies the new picture onto the Player; other values leave player.pic
            // as it was.
            if (level == 1) {
                player.pic = userPic;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Blanks the identity fields only; loggedIn, coins and the Player stay as they are.
     */
    public void clearLoginInfo() {
        loginToken = "";
        userId = "";
        userName = "";
        loginType = "";
    }

    /**
     * Resets every Player field to starting values, so any tank config applied earlier is replaced
     * by the default tank and stats.
     */
    private void initPlayer() {
        if (player == null) {
            player = new Player();
        }
        player.uuid = userId;
        player.name = userName;
        player.pic = userPic;
        // userHonour must hold a number here; null or non-numeric text makes Integer.valueOf
        // throw.
        player.honour = Integer.valueOf(userHonour);
        player.isServer = 0;
        player.index = 0;
        player.gameStatus = 0;
        player.tankType = 1;
        player.tankName = "Leo";
        player.score = 0;
        player.killCount = 0;
        player.valueAttack = 20;
        player.valueDefense = 0;
        player.valueSpeed = 60;
        player.valueBlood = 100;
        player.group = 1;
        player.tankId = "01234567";
        player.deathCount = 0;
        Logger.logInfo(JsonArrayUtil.toJsonArray(player.toArray()));
        Logger.logInfo("valueAttack:" + player.valueAttack + " valueDefense:" + player.valueDefense + " valueSpeed;" + player.valueSpeed);
    }

    public void setPlayerRank(int rank) {
        if (player == null) {
            initPlayer();
        }
        // index stores the rank, but getPlayerArray resets it to 0 before serializing.
        player.index = rank;
    }

    /**
     * Re-reads honour from the current account and zeroes index, so serialized player data always
     * carries index 0.
     */
    private void resetPlayer() {

        player.honour = Integer.valueOf(userHonour);
        player.index = 0;
    }

    public String[] getPlayerArray() {
        if (player == null) {
            Logger.logInfo("player+++" + player);
            initPlayer();
        }
        resetPlayer();
        Logger.logInfo("player+++" + player);
        return player.toArray();
    }

    public Player getPlayer() {
        if (player == null) {
            initPlayer();
        }
        return player;
    }

    public TankInfo getSecondaryConfig() {
        return secondaryConfig;
    }

    public String getSecondaryDescription() {
        return secondaryConfig.getKey();
    }

    /**
     * Parses the config, copies its tank type, URL-encoded tank name and key onto the Player, and
     * sets the starting stats that applyAttributes then overwrites from the config.
     */
    public void setSecondaryConfig(String content, String data) {
        if (secondaryConfig == null) {
            secondaryConfig = new TankInfo();
        }
        secondaryConfig.parse(content, data);

        // getTankType must return numeric text, or Integer.valueOf throws before any stats change.
        player.tankType = Integer.valueOf(secondaryConfig.getTankType());
        player.tankName = (URLEncoder.encode(secondaryConfig.getTankName()));
        player.valueAttack = 20;
        player.valueDefense = 0;
        player.valueSpeed = 60;
        player.tankId = (secondaryConfig.getKey());
        applyAttributes(secondaryConfig);
        Logger.logInfo("valueAttack:" + player.valueAttack + " valueDefense:" + player.valueDefense + " valueSpeed;" + player.valueSpeed);
    }

    public void setSelectedTank(int index) {
        selectedTank = index;
    }

    /**
     * Called when a room is being set up for a new game: the flag that the last game's result was
     * already reported is cleared, so the coming game can end and report again.
     */
    public void clearGameOverHandled() {
        gameOverHandled = false;
        Logger.logInfo("game status:" + gameStatus);
    }

    public void setLoggedIn(boolean val) {
        loggedIn = val;
    }

    public String getActiveLoginToken() {
        // The stored token is handed out only while the loggedIn flag is set; otherwise callers
        // get an empty string.
        return loggedIn ? loginToken : "";
    }

    /**
     * Marks the given player, not necessarily the local one, as host: isServer 1, index 0 and
     * gameStatus 1.
     */
    public void markAsServer(Player obj) {
        obj.isServer = 1;
        obj.index = 0;
        obj.gameStatus = 1;
    }

    public String getUserIdString() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginType() {
        // A missing login type is stored and reported as "1" from then on.
        if (loginType == null) {
            loginType = "1";
        }
        return loginType;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String token) {
        this.loginToken = token;
    }

    public String getUserCoin() {
        return userCoin;
    }

    public String getUserGold() {
        return userGold;
    }

    public String getUserHonour() {
        return userHonour;
    }

    public String getUserGameInfo() {
        return userGameInfo;
    }

    public String getUserGameBudge() {
        return userGameBudge;
    }

    public String getTankDistance() {
        return tankDistance;
    }

    public String getUserPic() {
        return userPic;
    }

    /**
     * Each call also reapplies this config's attributes to the local Player, so calling it
     * replaces attack, defense and speed.
     */
    public TankInfo getTertiaryConfig() {
        if (defaultConfig == null) {
            defaultConfig = new TankInfo();
        }
        applyAttributes(defaultConfig);
        return defaultConfig;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
