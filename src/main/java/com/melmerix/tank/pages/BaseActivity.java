/*
 * Base for the app's pages. It binds each page to TankService, follows network changes, keeps the
 * window fullscreen in landscape, applies the stored language and feeds two analytics libraries.
 * The service connection stores tankService and registers the page as its DeviceListener. onResume
 * registers it again, resumes music, sets up sound effects and registers a connectivity receiver,
 * which onPause removes. When onStop finds another app in front or the screen off, it pauses
 * music, frees sounds and starts a timer; unless onRestart cancels it first, the timer calls
 * exitGame after three minutes. A static main-looper handler sends messages to whichever page last
 * set itself as listener.
 */
package com.melmerix.tank.pages;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.callback.DeviceListener;
import com.melmerix.tank.net.HandlerCallback;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.skill.MessageHandler;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.EventReporter;
import com.melmerix.tank.util.FontManager;
import com.melmerix.tank.util.LocaleContextWrapper;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.SoundPlayer;
import com.tendcloud.tenddata.TalkingDataGA;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import rx.functions.Action1;
import rx.Observable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract, so only subclasses run; they inherit context, appState, application, and a tankService
 * that stays null until the binding completes.
 */
abstract public class BaseActivity extends RxFragmentActivity implements DeviceListener {
    protected Context context;
    /**
     * The application's Player, read once in onCreate.
     */
    protected Player appState;
    protected TankService tankService;
    protected SoundPlayer soundPool;
    /**
     * Static, so every page shares one handler; initMessageHandler points it at the current page
     * in onCreate and again in onResume.
     */
    protected static MessageHandler mainHandler = new MessageHandler(Looper.getMainLooper());
    protected TankApplication application;
    protected ConnectivityManager connectivityManager;
    protected NetworkInfo networkInfo;
    /**
     * networkConnected, wifiConnected and wifiName are refreshed by onNetworkChanged on each
     * connectivity broadcast.
     */
    protected boolean networkConnected;
    protected boolean wifiConnected;
    /**
     * The Wi-Fi SSID with surrounding quotes removed, or null when not on Wi-Fi or when the SSID
     * is not known.
     */
    protected String wifiName;
    private View decorView;
    private Timer backgroundTimer;
    private TimerTask backgroundTimerTask;
    /**
     * Given in seconds; the timer needs milliseconds, so 180 * 1000 = 180000 ms, which is three
     * minutes.
     */
    private final int backgroundDelay = 60 * 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses use context as this activity.
        context = this;
        wifiConnected = false;
        application = TankApplication.getInstance();
        appState = application.getPlayer();

        //设置字体
        FontManager.init(this);

        Logger.logInfo("onCreate statisticsInit");
        initStatistics();

        Logger.logInfo("onCreate sound initialize");
        Logger.logInfo("BaseActivity onCreate");

        // BIND_AUTO_CREATE starts the service if needed; tankService stays null until
        // onServiceConnected, so later code checks for null.
        bindService(new Intent(this, TankService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        initMessageHandler();
    }

    private void initStatistics() {
        //友盟统计
        AnalyticsConfig.setAppkey("YOUR_UMENG_APP_KEY");
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        //地理位置上报
        MobclickAgent.setAutoLocation(true);
        //更新模式
        MobclickAgent.updateOnlineConfig(this);

        Logger.logInfo("channel: " + application.channel);
        TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", application.channel);
        TalkingDataGA.setVerboseLogDisabled();
    }

    /**
     * Replaces any existing sound player. The old one is released first, and a new one is created
     * only when the music_short setting (default true) is on; otherwise soundPool ends up null.
     */
    protected void initSoundPool() {
        //初始化play 声音播放
        boolean musicShortState = AccountStore.getBoolean("music_short", true);
        Logger.logInfo("musicShortState:" + musicShortState + "soundPool:" + soundPool);

        if (soundPool != null) {
            soundPool.release(context);
        }
        if (musicShortState) {
            Logger.logInfo("create soundPool");
            soundPool = SoundPlayer.create(context);
        } else {
            soundPool = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the stored language before anything reads resources, so
        // strings load in that language from the start.
        String language = LocaleUtil.getAppLanguage(newBase);
        Logger.logInfo("languageType-->" + language);
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, language));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation comes from getResources, which this class overrides.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //切换到了横屏
            Logger.logInfo("切换到了横屏");
            //切换语言
            LocaleContextWrapper.setLanguage(this.getApplicationContext(), LocaleUtil.getAppLanguage(this));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //切换到了竖屏
            Logger.logInfo("切换到了竖屏");
            // Turning to portrait requests landscape again, so pages stay in landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logInfo("BaseActivity onStart:" + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored language is reapplied to the application context on every resume, so a
        // language change made while the page was away takes effect.
        LocaleContextWrapper.setLanguage(this.getApplicationContext(), LocaleUtil.getAppLanguage(this));
        Logger.logInfo("BaseActivity onResume:" + getClass().getSimpleName());
        setupFullscreen();
        initMessageHandler();
        // On the first resume the binding is usually not done yet, and onServiceReady makes these
        // same two calls once it is.
        if (tankService != null) {
            tankService.setCallback(this);
            tankService.enableBluetooth();
        }

        //恢复背景音乐并初始化音效
        Observable.just(Integer.valueOf(0)).subscribeOn(rx.schedulers.Schedulers.io())
                .compose(this.bindToLifecycle())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object signal) {
                        onAppForeground();
                        initSoundPool();
                    }
                });

        //网络切换广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onPause, so each resume and pause pair stays
        // balanced.
        registerReceiver(networkReceiver, filter);

        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(context);
        TalkingDataGA.onResume(this);
        Logger.logInfo("BaseActivity onResume");
    }


    /**
     * 判断当前应用程序是否处于后台
     */
    private boolean isOtherAppOnTop(Context context) {
        boolean onTop = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);

        // An empty task list counts as the app still being in front.
        if (!appProcesses.isEmpty()) {
            ComponentName cn = appProcesses.get(0).topActivity;
            if (!cn.getPackageName().equals(context.getPackageName())) {
                onTop = true;
            }
        }
        if (onTop) {
            Logger.logInfo("topActivity+true");
        } else {
            Logger.logInfo("is forward");
        }
        return onTop;
    }

    /**
     * 判断当前屏幕是否锁屏
     */
    protected boolean isScreenLocked(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isScreenOn returning false counts as locked, so a screen that is only off also returns
        // true.
        boolean flag = powerManager.isScreenOn();

        if (flag) {
            Logger.logInfo("isScreenLocked:false");
        } else {
            Logger.logInfo("isScreenLocked:true");
        }
        return !flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logInfo("BaseActivity onPause:" + getClass().getSimpleName());
        unregisterReceiver(networkReceiver);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(context);
        TalkingDataGA.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.logInfo("BaseActivity onStop:" + getClass().getSimpleName());
        // Either condition counts as the app going to the background; a stop caused by moving to
        // another page of the app leaves music and sounds alone.
        if (isOtherAppOnTop(this) || isScreenLocked(this)) {
            Logger.logInfo("is back ground");

            if (tankService != null) {
                tankService.pauseMusic();
            }

            // The timer started here is cancelled in onRestart or onDestroy.
            toggleBackgroundTimer(true);
            EventReporter.logSystemEvent(context);
            //在不是我们的app的时候 需要释放soundpool
            if (soundPool != null) {
                // The field is cleared so initSoundPool on the next resume builds a fresh player.
                soundPool.release(context);
                soundPool = null;
            }
        }
    }


    private void toggleBackgroundTimer(boolean start) {
        if (start) {
            Logger.logInfo("background terminal start");
            backgroundTimer = new Timer();
            backgroundTimerTask = new TimerTask() {
                @Override
                public void run() {
                    //禁用背景处理.
                    if (tankService != null && !tankService.isInBackground()) {
                        // This runs on the Timer's own thread, not the main thread. A page that
                        // sent the user away on purpose (setInBackground) keeps the game.
                        tankService.exitGame();
                    }
                }
            };
            // A one-shot delay of 180 s × 1000 = 180000 ms.
            backgroundTimer.schedule(backgroundTimerTask, backgroundDelay * 1000);
        } else {
            // Both the Timer thread and the task are cancelled and the fields cleared; when
            // nothing is scheduled, this does nothing.
            Logger.logInfo("background terminal stop");
            if (backgroundTimer != null) {
                backgroundTimer.cancel();
                backgroundTimer = null;
            }
            if (backgroundTimerTask != null) {
                backgroundTimerTask.cancel();
                backgroundTimerTask = null;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Logger.logInfo("BaseActivity onRestart:" + getClass().getSimpleName());

        // Coming back resumes music, then cancels the background timer and logs the duration.
        onAppForeground();

        toggleBackgroundTimer(false);
        EventReporter.logAppDuration(context);

        applyLanguage();
    }

    /**
     * Protected so subclasses can reapply the stored language; onRestart calls it.
     */
    protected void applyLanguage() {
        //切换语言
        String language = LocaleUtil.getAppLanguage(this);
        LocaleContextWrapper.wrap(this.getApplicationContext(), language);
    }

    private void onAppForeground() {
        // The music_long setting defaults to true; when it is off, the music stays paused.
        boolean musicBgState = AccountStore.getBoolean("music_long", true);
        if (musicBgState) {
            Logger.logInfo("back forward ground");

            if (tankService != null) {
                tankService.resumeMusic(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.logInfo("BaseActivity onDestroy:" + getClass().getSimpleName());
        // Paired with bindService in onCreate; the timer is also stopped so a destroyed page
        // leaves no pending exitGame.
        unbindService(serviceConnection);
        toggleBackgroundTimer(false);
    }

    private void setupFullscreen() {
        decorView = getWindow().getDecorView();
        applyImmersiveMode();

        //屏幕常亮.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void applyImmersiveMode() {
        // Hides the status and navigation bars. With IMMERSIVE_STICKY a swipe shows them briefly
        // before they hide again, and the LAYOUT flags lay the content out as if the bars were
        // absent.
        int currentVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(currentVisibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied when the window regains focus, so the bars are hidden again.
        if (hasFocus) {
            applyImmersiveMode();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast works only for a service in this process that returns a
            // TankService.LocalBinder.
            tankService = ((TankService.LocalBinder) service).getService();
            Logger.logInfo("BaseActivity service connect");
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.logInfo("BaseActivity onServiceDisconnected");
            // Subclasses are told before the reference is cleared, so onServiceUnbound can still
            // reach tankService.
            onServiceUnbound();
            tankService = null;
        }
    };

    /**
     * Registers this page as the service's callback; an override that skips super leaves the page
     * without that registration.
     */
    protected void onServiceReady() {
        tankService.setCallback(this);
        tankService.enableBluetooth();
    }

    protected void onServiceUnbound() {
    }

    private void initMessageHandler() {
        mainHandler.setListener(new HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                // Delegates to the overridable handleMessage, so the page that last installed the
                // listener receives every message.
                BaseActivity.this.handleMessage(msg);
            }
        });
    }

    protected void handleMessage(Message msg) {
        Logger.logInfo("handler:" + msg.what + "name:" + getClass().getSimpleName());
    }

    /**
     * devices connection status
     */
    @Override
    public void onDeviceConnectionStatus(String address, int status, String role) {
        Logger.logInfo("deviceConnectionStatus:" + getClass().getSimpleName());
        // updateLife is called with 100 for the address only when status is 101, the role is
        // "tank" and the service is bound.
        if (status == 101) {
            if (role.equals("tank") && tankService != null) {
                Logger.logInfo("role-->tank");
                tankService.updateLife(address, 100);
            }
        }
    }

    @Override
    public void onPlayerListUpdate(String peers) {
        Logger.logInfo("playerListUpdate-->father");
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, String slaveID) {
    }

    @Override
    public void onPeerData(String peerId, String str) {

    }

    @Override
    public void onRollCodeReceived(String peerID, byte[] rollCode) {

    }

    @Override
    public void onReadyChanged(boolean ready) {

    }

    @Override
    public void showNotFoundDialog(boolean backCar, int resId) {

    }

    @Override
    public void onServicesReady(String peerId) {

    }

    @Override
    public void onPeerMessage(String peerId, String msg) {

    }

    @Override
    public void onGameInfo(String peerId, String msg) {

    }

    @Override
    public void onMessage(int msgType, Object params) {

    }

    @Override
    public void onDataReceived(String peerId, byte[] data) {

    }

    @Override
    public void onPeerStatusChanged(String peerId) {

    }

    /**
     * Called from networkReceiver. It updates this page's fields and the TankApplication flags
     * online and onWifi.
     */
    protected void onNetworkChanged() {

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated the same as having no network.
        networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()) {
            // online follows whether any network is available; onWifi is true only on Wi-Fi.
            application.online = true;
            networkConnected = true;

            Logger.logInfo("net work connect");
            wifiName = null;
            // Only Wi-Fi sets wifiName. Ethernet and mobile clear the Wi-Fi flags and call
            // onNetworkUnavailable, so peers are synced even though a network is up. Other types
            // leave wifiConnected as it was.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                application.onWifi = true;
                wifiConnected = true;

                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                // getSSID usually wraps the name in double quotes; the two checks below strip
                // them.
                wifiName = wifiInfo != null ? wifiInfo.getSSID() : null;

                if (wifiName != null) {
                    Logger.logInfo(wifiName); //wifi名字
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                wifiConnected = false;
                application.onWifi = false;

                onNetworkUnavailable();
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                wifiConnected = false;
                application.onWifi = false;

                onNetworkUnavailable();
            }

            if (wifiName != null) {
                if (wifiName.startsWith("\"")) {
                    Logger.logInfo("wifiName.startsWith");
                    // Drops the first character; for example, the 6-character "Home" with its
                    // quotes becomes 5 characters here and 4, Home, after the next check.
                    wifiName = wifiName.substring(1, wifiName.length());
                }

                if (wifiName.endsWith("\"")) {
                    Logger.logInfo("wifiName.endsWith");
                    wifiName = wifiName.substring(0, wifiName.length() - 1);
                }
            }
        } else {
            // With no available network every flag is cleared and the peers are synced.
            application.online = false;
            networkConnected = false;
            wifiConnected = false;
            application.onWifi = false;
            wifiName = null;

            onNetworkUnavailable();
            Logger.logInfo("net work disconnect");
        }

    }

    @Override
    public Resources getResources() {
        // Every call resets the shared Resources to the default configuration, so the system font
        // size setting is not applied to this app; the page's language is kept.
        Resources res = super.getResources();
        // A default Configuration, whose font scale is 1.0, replaces the current one; only its
        // locales are carried over.
        Configuration config = new Configuration();
        config.setToDefaults();
        config.setLocales(res.getConfiguration().getLocales());
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Clears the stored account and login info, resets the session state, then opens the login
     * page with a fade and finishes this page.
     */
    public void logout() {
        Logger.logInfo("send_data_error logout");
        AccountStore.clearAccount();
        application.clearLoginInfo();

        //send to login
        application.setLoggedIn(false);
        application.connectionState = 0;
        application.tankAddress = "";
        startActivity(new Intent(this, LoginActivity.class));

        //activity过度动画
        this.overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
        finish();
    }

    /**
     * Public and overridable; here it only asks the service to sync peers.
     */
    public void onNetworkUnavailable() {
        if (tankService != null) {
            tankService.syncPeers();
        }
    }

    @Override
    public void onPeerCommand(String peerId, String msg) {
    }

    @Override
    public void onGameOver(String peerId, String msg) {
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logInfo("onReceive==" + "网络切换了==" + action);
            // The filter holds only this action, so every broadcast this receiver gets passes the
            // check.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onNetworkChanged();
            }
        }
    };
}
