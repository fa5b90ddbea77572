/*
 * Drives the launch screen: it restores a stored session, or lets the user log in through a custom
 * dialog or one of four third-party providers, then plays a short progress animation and hands
 * over to MainActivity. Each login path first records a type code in application.loginType, which
 * onActivityResult later reads to route the provider's result to the matching SDK. Successful
 * provider logins leave this screen as system broadcasts for ThirdLoginReceiver, while local
 * "NOTICELOGIN" broadcasts bring control back into checkSavedLogin. On each resume the server host
 * is fetched before the saved session is checked. Starting the countdown also refreshes the
 * announcement state and downloads newer firmware files in a background thread, keeping them only
 * after a size and MD5 check.
 */
package com.melmerix.tank.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.net.LoginCallback;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.LoginDialog;
import com.melmerix.tank.dialog.OtherLoginDialog;
import com.melmerix.tank.dialog.RegisterDialog;
import com.melmerix.tank.login.FacebookLogin;
import com.melmerix.tank.login.MyTwitter;
import com.melmerix.tank.login.TencentLogin;
import com.melmerix.tank.login.WechatLoginHelper;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.receiver.ThirdLoginReceiver;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.AppInfoUtil;
import com.melmerix.tank.util.JsonEscapeUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private CustomToast loadingTip;
    private TankButton customButton;
    private TankButton qqButton;
    private TankButton wechatButton;
    private TankButton facebookButton;
    private TankButton twitterButton;
    private TankButton aboutButton;
    private ImageView progressImage;
    private TankTextView progressText;
    private RelativeLayout progressContainer;
    private LinearLayout loginContainer;
    private TankTextView otherLoginText;

    /**
     * Kept in a field so the callback created in showLoginOptionsDialog can dismiss the dialog it
     * belongs to.
     */
    private OtherLoginDialog optionsDialog;
    /**
     * The four availability flags start false and are recomputed by updateThirdLoginAvailability
     * on every checkSavedLogin; the options dialog refuses a provider whose flag is false.
     */
    private boolean wechatInstalled;
    private boolean qqSupported;
    private boolean facebookSupported;
    private boolean twitterSupported;
    /**
     * Created by startLoadingCountdown; cancelled on a timeout response and in onDestroy, so a
     * pending run does not open MainActivity.
     */
    private CountDownTimer countDownTimer;
    /**
     * The full progress image, decoded once; each countdown tick crops its left part using the
     * width and height cached below.
     */
    private Bitmap progressBitmap;
    private int progressWidth;
    private int progressHeight;
    /**
     * Set only when a QQ login succeeds and handed to RegisterDialog on a third-party register
     * notice; still null if that notice arrives before any QQ success in this instance.
     */
    private String qqOpenId;

    private TencentLogin qqLogin;
    private FacebookLogin facebookLogin;
    private MyTwitter twitterLogin;
    private WechatLoginHelper wechatLogin;
    private ThirdLoginReceiver thirdLoginReceiver;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Paired with removeActivity in onDestroy.
        ActivityStack.getInstance().addActivity(this);
        qqLogin = new TencentLogin(this);
        wechatLogin = new WechatLoginHelper(this);
        facebookLogin = new FacebookLogin(this);
        twitterLogin = new MyTwitter(this);
        // The provider callbacks below broadcast these actions only after storing their results,
        // so the stored data is in place when a broadcast goes out.
        registerThirdLoginReceiver();
        bindViews();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The same receiver is registered twice with one action each; onReceive tells them apart
        // by action, and the single unregisterReceiver in onDestroy drops both registrations.
        localBroadcastManager.registerReceiver(noticeReceiver, new IntentFilter("com.melmerix.tank.NOTICELOGIN"));
        localBroadcastManager.registerReceiver(noticeReceiver, new IntentFilter("com.melmerix.tank.NOTICE_THIRD_REGISTER"));
        // Must run before any countdown starts, because onTick reads progressBitmap and its size.
        loadProgressBitmap();
        initUserGuide();
    }

    private void registerThirdLoginReceiver() {
        // The null check keeps a repeated call from registering a second receiver; the priority
        // matters only for ordered broadcasts, and the sendBroadcast calls in this class send
        // normal ones.
        if (thirdLoginReceiver == null) {
            thirdLoginReceiver = new ThirdLoginReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.melmerix.tank.LOGINWX");
            filter.addAction("com.melmerix.tank.LOGINQQ");
            filter.addAction("com.melmerix.tank.LOGINFB");
            filter.addAction("com.melmerix.tank.LOGINTT");
            filter.setPriority(Integer.MAX_VALUE);
            this.registerReceiver(thirdLoginReceiver, filter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 is handled. Every denied permission gets its own toast, and if any
        // was denied the user is sent to this app's system settings page instead of the countdown;
        // an empty result array leaves flag true and starts the countdown.
        if (requestCode == 101) {
            boolean flag = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.zg_toast_permission_denied, permissions[i]), Toast.LENGTH_LONG).show();
                    flag = false;
                }
            }
            if (flag) {
                startLoadingCountdown();
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    private void initUserGuide(){
        String guides = AccountStore.getPlain("user_guide");
        // Seeds the guide list with eight "0" entries only when the stored value is the empty
        // string, so any non-empty stored list is kept as it is.
        if(guides.equals("")){
            boolean res = AccountStore.savePlain("user_guide", "[\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]");
            Logger.logInfo("saveTagSPInfo-->"+res);
        }
    }

    private void loadProgressBitmap() {
        progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_progress);
        progressWidth = progressBitmap.getWidth();
        progressHeight = progressBitmap.getHeight();
    }

    @Override
    protected void onServiceReady() {
        // Each time the service connects, menu music starts and game status, peers and command
        // builder are reset, so state from an earlier game does not carry into this screen.
        super.onServiceReady();
        tankService.playMusic(R.raw.music_menu);
        application.gameStatus = GameStatus.GAME_STATUS_NONE;
        tankService.resetPeers();
        tankService.getCommandBuilder().reset();
    }

    @Override
    protected void onServiceUnbound() {
        super.onServiceUnbound();
    }

    private void bindViews() {
        // Every clickable view below shares clickListener, which dispatches on view id.
        loadingTip = new CustomToast(this);
        customButton = (TankButton) findViewById(R.id.home_login_custom);
        qqButton = (TankButton) findViewById(R.id.home_login_qq);
        wechatButton = (TankButton) findViewById(R.id.home_login_wechat);
        facebookButton = (TankButton) findViewById(R.id.home_login_fb);
        twitterButton = (TankButton) findViewById(R.id.home_login_tt);
        aboutButton = (TankButton) findViewById(R.id.home_aboutZega);
        progressImage = (ImageView) findViewById(R.id.login_progress);
        progressText = (TankTextView) findViewById(R.id.login_progress_text);
        progressContainer = (RelativeLayout) findViewById(R.id.progress_container);
        loginContainer = (LinearLayout) findViewById(R.id.home_login_con_father);
        TankButton settingButton = (TankButton) findViewById(R.id.home_setting);
        otherLoginText = (TankTextView) findViewById(R.id.home_login_other_text);
        otherLoginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TankTextView version = (TankTextView) findViewById(R.id.home_login_version);
        version.setText(AppInfoUtil.getVersionName(this));

        customButton.setOnClickListener(clickListener);
        qqButton.setOnClickListener(clickListener);
        wechatButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        twitterButton.setOnClickListener(clickListener);
        aboutButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        otherLoginText.setOnClickListener(clickListener);
    }

    /**
     * Hides or shows the provider buttons and the "other login" link together; each login path
     * hides them while it waits, and failure callbacks or onResume show them again.
     */
    public void setLoginViewsVisible(int visibility) {
        loginContainer.setVisibility(visibility);
        otherLoginText.setVisibility(visibility);
    }

    private void loginWithTwitter() {
        // Type "5" must be set before the SDK returns, since onActivityResult picks the Twitter
        // auth client by that value. Error and cancel both restore the buttons and show the same
        // failure tip.
        application.loginType = "5";
        setLoginViewsVisible(View.GONE);
        twitterLogin.login(new LoginCallback() {
            @Override
            public void onSuccess(String info, String openId) {
                AccountStore.savePlain("tt_register", info);
                Intent intent = new Intent("com.melmerix.tank.LOGINTT");
                sendBroadcast(intent);
            }

            @Override
            public void onError() {
                setLoginViewsVisible(View.VISIBLE);
                loadingTip.showError(getResources().getString(R.string.login_loginFailed_tips));
            }

            @Override
            public void onCancel() {
                setLoginViewsVisible(View.VISIBLE);
                loadingTip.showError(getResources().getString(R.string.login_loginFailed_tips));
            }
        });
    }

    private void loginWithFacebook() {
        // Type "4" routes onActivityResult to the Facebook callback manager. Unlike the Twitter
        // path, failure or cancel only shows the buttons again, with no tip.
        application.loginType = "4";
        setLoginViewsVisible(View.GONE);
        facebookLogin.login(this, new LoginCallback() {
            @Override
            public void onSuccess(String info, String openId) {
                Logger.logInfo("info-->"+info);
                // The provider info is stored in plain form under "fb_register" before the LOGINFB
                // broadcast goes out.
                AccountStore.savePlain("fb_register", info);
                Intent intent = new Intent("com.melmerix.tank.LOGINFB");
                sendBroadcast(intent);
            }

            @Override
            public void onError() {
                setLoginViewsVisible(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                setLoginViewsVisible(View.VISIBLE);
            }
        });
    }

    private void showLoginOptionsDialog() {
        // Choice indexes 0 to 3 map to WeChat, QQ, Facebook and Twitter. With no network nothing
        // starts; an unsupported provider shows a tip and leaves the dialog open, while a
        // supported one starts its login and closes the dialog. Facebook and Twitter play the
        // click sound here, WeChat and QQ inside their own login methods.
        optionsDialog = new OtherLoginDialog(1, this, new OtherLoginDialog.Callback() {
            @Override
            public void onClick(int which) {
                if(!networkConnected){
                    loadingTip.showError(getString(R.string.Common_noWifi));
                    return;
                }
                if (which == 0) {
                    if (wechatInstalled) {
                        loginWithWechat();
                        optionsDialog.dismiss();
                    } else {
                        loadingTip.showError(getResources().getString(R.string.noWX));
                    }
                } else if (which == 1) {
                    if (qqSupported) {
                        loginWithQq();
                        optionsDialog.dismiss();
                    } else {
                        loadingTip.showError(getResources().getString(R.string.noQQ));
                    }
                } else if (which == 2) {
                    if (facebookSupported) {
                        if (soundPool != null) {
                            soundPool.play("ui_click.mp3");
                        }
                        loginWithFacebook();
                        setLoginViewsVisible(View.GONE);
                        optionsDialog.dismiss();
                    } else {
                        loadingTip.showError(getResources().getString(R.string.noFB));
                    }
                } else if (which == 3) {
                    if (twitterSupported) {
                        if (soundPool != null) {
                            soundPool.play("ui_click.mp3");
                        }
                        loginWithTwitter();
                        optionsDialog.dismiss();
                    } else {
                        loadingTip.showError(getResources().getString(R.string.noTT));
                    }
                }
            }

            @Override
            public void onCancel() {
                optionsDialog.dismiss();
            }
        });
    }
    /**
     * Dispatches by view id. The provider buttons here start logins without checking the
     * availability flags; which of them are visible is decided by updateThirdLoginAvailability.
     */
    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.home_aboutZega:
                    openHelp();
                    break;
                case R.id.home_login_custom:
                    showRegisterDialog();
                    break;
                case R.id.home_login_qq:
                    loginWithQq();
                    break;
                case R.id.home_login_wechat:
                    loginWithWechat();
                    break;
                case R.id.home_login_fb:
                    loginWithFacebook();
                    break;
                case R.id.home_login_tt:
                    loginWithTwitter();
                    break;
                case R.id.home_login_other_text:
                    showLoginOptionsDialog();
                    break;
                case R.id.home_setting:
                    openSettings();
                    break;
            }
        }
    };
    private void openHelp() {
        // Also refreshes the announcement state before opening the help screen with a fade
        // transition.
        AnalyticsTracker.trackEvent(context, "welcome_click_help");
        fetchAnnouncement();
        if (soundPool != null) {
            soundPool.play("ui_conform.mp3");
        }
        Intent intent = new Intent(this, HelperActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
    }

    private void openSettings() {
        if (soundPool != null) {
            soundPool.play("ui_conform.mp3");
        }
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
    }
    /**
     * WeChat login passes no callback, so no result comes back through this method and the buttons
     * stay hidden until onResume shows them again; type "2" is not one that onActivityResult
     * routes.
     */
    private void loginWithWechat() {
        if (soundPool != null) {
            soundPool.play("ui_click.mp3");
        }
        setLoginViewsVisible(View.GONE);
        application.loginType = "2";
        wechatLogin.login();
    }

    /**
     * Type "3" routes onActivityResult to Tencent's listener. On success the open id is kept for a
     * later RegisterDialog, the info is stored encrypted rather than plain as for Facebook and
     * Twitter, and LOGINQQ carries the open id as an "openId" extra; cancel shows a cancel message
     * instead of the failure one.
     */
    private void loginWithQq() {
        if (soundPool != null) {
            soundPool.play("ui_click.mp3");
        }
        setLoginViewsVisible(View.GONE);
        application.loginType = "3";
        qqLogin.login(this, new LoginCallback() {
            @Override
            public void onSuccess(String jsonInfo, String openId) {
                Logger.logInfo("info-->"+jsonInfo+"other-->"+openId);
                qqOpenId = openId;
                AccountStore.saveEncrypted("qq_register", jsonInfo);
                Intent intent = new Intent("com.melmerix.tank.LOGINQQ");
                intent.putExtra("openId", openId);
                sendBroadcast(intent);
            }

            @Override
            public void onError() {
                setLoginViewsVisible(View.VISIBLE);
                loadingTip.showError(getResources().getString(R.string.login_loginFailed_tips));
            }

            @Override
            public void onCancel() {
                setLoginViewsVisible(View.VISIBLE);
                loadingTip.showError(getResources().getString(R.string.ViewController_cancelLogin));
            }
        });
    }

    /**
     * Signs out of the QQ SDK; does nothing while the helper is null.
     */
    public void logoutQq() {
        if (qqLogin != null) {
            qqLogin.logout();
        }
    }

    private void showRegisterDialog() {
        if (soundPool != null) {
            soundPool.play("ui_click.mp3");
        }
        AnalyticsTracker.trackEventWithValue(context, "home_login", "regiest");
        // Type "1" marks the custom account path; the dialog receives the network state as it
        // stands at this moment.
        application.loginType = "1";
        if (soundPool != null) {
            soundPool.play("menushow.mp3");
        }
        new LoginDialog(this, soundPool, networkConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackEventWithValue(context, "page", "login");
        // Level 3 is reported as "ble 4.1", level 2 as "ble 4.0", and any other level as "ble
        // 2.0".
        if (application.bleSupportLevel == 3){
            AnalyticsTracker.trackEventWithValue(context, "ble_support", "ble 4.1");
        }else if(application.bleSupportLevel == 2){
            AnalyticsTracker.trackEventWithValue(context, "ble_support", "ble 4.0");
        }else{
            AnalyticsTracker.trackEventWithValue(context, "ble_support", "ble 2.0");
        }
        // Buttons are shown first; checkSavedLogin hides them again when a stored session is
        // found.
        setLoginViewsVisible(View.VISIBLE);
        fetchHostAddress();
    }

    /**
     * Only a response whose "code" is true and whose host_main starts with "http" replaces the
     * base URL, and initUrls follows; both happen before checkSavedLogin issues its request. A
     * false code or a JSON error skips checkSavedLogin entirely, while a network error still runs
     * it with the current base URL.
     */
    private void fetchHostAddress() {
        try{
            ApiClient.getDefaultInstance().fetchAppConfig(new ResponseCallback() {
                @Override
                public void onSuccess(String string) {
                    try {
                        JSONObject object = new JSONObject(string);
                        if (object.getBoolean("code")) {
                            JSONObject data = object.getJSONObject("data");
                            String hostAddress = data.getString("host_main");
                            Logger.logInfo("hostAddress==" + hostAddress);
                            if (hostAddress != null && hostAddress.startsWith("http")) {
                                ApiClient.getDefaultInstance().baseUrl = hostAddress;
                                ApiClient.getDefaultInstance().initUrls();
                            }
                            checkSavedLogin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Object o) {
                    checkSavedLogin();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Provider availability is refreshed on every call, even with no stored session. With a stored
     * session the buttons are hidden, the user is restored, the login type is read back from the
     * session JSON, the tank request goes out and the countdown starts without waiting for its
     * response; malformed JSON or a missing login_type is caught before the countdown, leaving the
     * buttons hidden.
     */
    public void checkSavedLogin() {
        String userInfo = AccountStore.getUserInfo();
        Logger.logInfo(userInfo);
        updateThirdLoginAvailability();
        if (!TextUtils.isEmpty(userInfo)) {
            setLoginViewsVisible(View.GONE);
            application.loadUserFromSession();
            application.setLoggedIn(true);
            Logger.logInfo("userId:" + application.getUserIdString());
            try {
                JSONObject object = new JSONObject(userInfo);

                application.loginType = object.getString("login_type");
                ApiClient.getDefaultInstance().getSelfTank("{}", loginCallback);

                JSONObject loginObject = new JSONObject(userInfo);
                application.loginType = loginObject.getString("login_type");
                // The login type is saved encrypted under its own key, separately from the session
                // JSON.
                AccountStore.saveEncrypted("user_login_type", application.loginType);
                startLoadingCountdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ResponseCallback loginCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String string) {
            Logger.logInfo(string);
            try {
                if (string.equals("send_data_error")){
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                    }
                    showLoginTimeoutDialog();
                    return;
                }

                JSONObject object = new JSONObject(string);
                boolean code = object.getBoolean("code");
                String data = object.getString("data");
                Logger.logInfo(data+"");
                if (code) {
                    AccountStore.saveTankInfo(data);
                }
            } catch (JSONException e) {
                Logger.logInfo(""+e);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Object o) {
            Logger.logInfo(o.toString());
        }
    };

    /**
     * Returns true at the first package the package manager knows; an unknown one raises
     * NameNotFoundException, which just moves on to the next. An empty array returns false.
     */
    public boolean hasInstalledPackage(String[] packages) {
        PackageManager manager = getPackageManager();
        for (int i = 0; i < packages.length; i++) {
            try {
                manager.getPackageInfo(packages[i], PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return false;
    }

    private void updateThirdLoginAvailability() {
        // WeChat is checked through its API, QQ through SSO support, and Facebook and Twitter
        // through their package lists; the results are also copied onto the application object.
        if (!wechatLogin.getWxApi().isWXAppInstalled()) {
            wechatInstalled = false;
        } else {
            wechatInstalled = true;
        }
        if (qqLogin != null && qqLogin.getTencent().isSupportSSOLogin(this)) {
            qqSupported = true;
        } else {
            qqSupported = false;
        }
        if (hasInstalledPackage(AppConfig.facebookPackages)) {
            facebookSupported = true;
        } else {
            facebookSupported = false;
        }
        if (hasInstalledPackage(AppConfig.twitterPackages)) {
            twitterSupported = true;
        } else {
            twitterSupported = false;
        }
        application.wxInstalled = wechatInstalled;
        application.qqInstalled = qqSupported;
        application.facebookInstalled = facebookSupported;
        application.twitterInstalled = twitterSupported;


        List<Boolean> state = new ArrayList<>();
        List<View> views = new ArrayList<>();
        state.add(wechatInstalled);
        state.add(qqSupported);
        state.add(facebookSupported);
        state.add(twitterSupported);
        views.add(wechatButton);
        views.add(qqButton);
        views.add(facebookButton);
        views.add(twitterButton);
        // show at most two of the available third-party login buttons
        int count = 0;
        // Buttons are visited in the order WeChat, QQ, Facebook, Twitter; unavailable ones are
        // hidden, and the loop stops after the second visible one, leaving later buttons with
        // their current visibility. Example: WeChat missing, the rest available, so WeChat is
        // hidden, QQ makes count 1, Facebook count 2, and Twitter is not touched.
        for (int i = 0; i < views.size(); i++) {
            if (state.get(i)) {
                count += 1;
                views.get(i).setVisibility(View.VISIBLE);
                if (count > 1) {
                    break;
                }
            } else {
                views.get(i).setVisibility(View.GONE);
            }
        }
        // The "other login" link shows whenever at least one provider is available, since it opens
        // the dialog listing all four.
        if (count == 0) {
            otherLoginText.setVisibility(View.GONE);
        } else {
            otherLoginText.setVisibility(View.VISIBLE);
        }
    }

    private void startLoadingCountdown() {
        progressContainer.setVisibility(View.VISIBLE);
        // Runs 1500 ms with 15 ms ticks. Example: with 600 ms left, elapsed is 900; for a 400 px
        // wide image the crop is 900 / 1500 * 400 = 240 px, and the text reads 900 / 15 = 60%.
        countDownTimer = new CountDownTimer(1500, 15) {
            @Override
            public void onTick(long millisUntilFinished) {
                long progress = 1500 - millisUntilFinished;
                int width = (int) (Double.parseDouble(String.valueOf(progress)) / 1500 * progressWidth);
                // The int cast gives width 0 when almost no time has elapsed, and createBitmap
                // rejects a zero width, so such ticks leave the image unchanged.
                if (width > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(progressBitmap, 0, 0, width, progressHeight);
                    progressImage.setImageBitmap(bitmap);
                }
                long showProgress = progress / 15;
                progressText.setText(showProgress + "%");
            }

            @Override
            public void onFinish() {
                // Ticks can stop short of 1500, so the text and full image are set explicitly;
                // this screen then finishes, so Back from MainActivity does not return to it.
                progressText.setText("100%");
                progressImage.setImageResource(R.drawable.login_progress);

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                LoginActivity.this.finish();
            }
        };
        countDownTimer.start();
        // Both checks start alongside the countdown and are not awaited; a firmware download
        // thread can keep running after this screen finishes.
        fetchAnnouncement();
        checkHardwareVersion();
    }

    private void fetchAnnouncement(){
        try{
            ApiClient.getDefaultInstance().checkAppVersion(new ResponseCallback() {
                @Override
                public void onSuccess(String string) {
                    try {
                        Logger.logInfo("string = " + JsonEscapeUtil.normalizeUtf8(string));
                        JSONObject jsonObject = new JSONObject(string);
                        String code = jsonObject.optString("code");
                        // The code is compared as the string "200".
                        if (!TextUtils.isEmpty(code) && code.equals("200"))
                        {
                            JSONObject messageObject = jsonObject.optJSONObject("message");
                            // The note is written to storage only when it differs from the cached
                            // one.
                            String remoteAnnounce = messageObject.optString("note");
                            Logger.logInfo("remoteAnnounce = " + remoteAnnounce);
                            String announce = AccountStore.getPlain("webcache_announcement");
                            String version = messageObject.optString("version");
                            if (!announce.equals(remoteAnnounce)){
                                AccountStore.savePlain("webcache_announcement", remoteAnnounce);
                            }
                            if (Integer.valueOf(version.replace(".", "")).intValue() > 3491)
                            {
                                Logger.logInfo("有更新");
                                AccountStore.saveBoolean("has_new_announcement", true);
                            } else {
                                Logger.logInfo("未更新");
                                AccountStore.saveBoolean("has_new_announcement", false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Logger.logInfo("formt exception");
                    }
                }

                @Override
                public void onError(Object o) {
                    Logger.logInfo(o.toString());
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void checkHardwareVersion(){
        try{
            // The stored firmware version, or "17" when it is empty, goes with the first request;
            // both responses end in compareFirmwareVersion through the two callbacks below, with
            // the DFU flag false and true.
            String version = AccountStore.getPlain("hardware_new_version_l");
            if(version.isEmpty()){
                version = "17";
            }
            ApiClient.getDefaultInstance().getUpdateInfo(version, firmwareVersionCallback);
            ApiClient.getDefaultInstance().getDeviceUpdateInfo(dfuVersionCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    ResponseCallback dfuVersionCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String string) {
            Logger.logInfo(string);
            // The DFU response is handled with the flag set, so its fields are read from the JSON
            // string inside "data".
            compareFirmwareVersion(string, true);
        }

        @Override
        public void onError(Object o) {
            Logger.logInfo(o.toString());
        }
    };

    ResponseCallback firmwareVersionCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String string) {
            Logger.logInfo(string);
            compareFirmwareVersion(string, false);
        }

        @Override
        public void onError(Object o) {
            Logger.logInfo(o.toString());
        }
    };

    /**
     * Each kind keeps its own stored version key. A download starts when nothing is stored or the
     * offered version is numerically greater: stored "17" with offered "18" downloads, offered
     * "17" does not. Missing fields raise JSONException and are only logged.
     */
    private void compareFirmwareVersion(String newString, boolean dfuVersion){
        try{
            String oldVersion = dfuVersion ? AccountStore.getPlain("hardware_new_version_dfu") : AccountStore.getPlain("hardware_new_version_l");
            Logger.logInfo(oldVersion);
            JSONObject object = new JSONObject(newString);
            JSONObject data = null;
            if(dfuVersion){
                data = new JSONObject(object.getString("data"));
            }else{
                data = object;
            }
            Logger.logInfo(String.valueOf(data));
            String version = data.getString("version");
            String fileUrl = data.getString("file_url");
            String fileSize = data.getString("file_size");
            String fileMd5 = data.getString("file_md5");
            if (!oldVersion.equals("")) {
                if(Integer.parseInt(version) > Integer.parseInt(oldVersion)){
                    Logger.logInfo("版本不是最新的");
                    downloadFirmware(fileUrl, fileSize, fileMd5, dfuVersion, version);
                }else{
                    Logger.logInfo("版本是最新的");
                }
            } else {
                Logger.logInfo("本地没有版本信息，下载最新的");
                downloadFirmware(fileUrl, fileSize, fileMd5, dfuVersion, version);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any old file is deleted on the calling thread before the download thread starts; that thread
     * streams 1 KB chunks into the file, then reads the whole file back into memory for hashing.
     */
    private void downloadFirmware(String url, String fileSize, String fileMd5, boolean dfuVersion, String version){
        File file = null;
        if(dfuVersion){
            file = new File(getFilesDir(), "tankDFU.zip");
        }else{
            file = new File(getFilesDir(), "tank.bin");
        }
        Logger.logInfo(file.getAbsolutePath());
        Logger.logInfo("isexists:"+file.exists()+":name:"+file.getName()+":length:"+file.length());
        if (file.exists()){
            file.delete();
        }
        final File tmpFile = file;
        new Thread(()->{
            try {
                URL httpUrl = new URL(url); //创建URL对象
                URLConnection conn = httpUrl.openConnection(); //使用URL打开一个链接，下面获取链接下载的数据
                Logger.logInfo("文件长度：" + conn.getContentLength());
                try (InputStream is = conn.getInputStream();
                     OutputStream os = new FileOutputStream(tmpFile)) {
                    byte[] bs = new byte[1024];//1K
                    int len;
                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                    }
                }
                Logger.logInfo("isexists:"+tmpFile.exists()+":name:"+tmpFile.getName()+":length:"+tmpFile.length());
                byte[] buffer=new byte[(int) tmpFile.length()];
                try (FileInputStream fis=new FileInputStream(tmpFile)) {
                    fis.read(buffer);
                }

                MessageDigest m = null;
                try {
                    // The DFU digest is taken over the raw bytes, the firmware digest over the
                    // Base64 text of the bytes without line breaks, so each file_md5 has to be
                    // computed over the same input.
                    if(dfuVersion){
                        m=MessageDigest.getInstance("MD5");
                    }else{
                        m=MessageDigest.getInstance("MD5");
                        byte[] encode = Base64.encode(buffer,Base64.NO_WRAP);
                        buffer = encode;
                    }
                } catch (NoSuchAlgorithmException e) {//这里用MD5
                    e.printStackTrace();
                }
                byte[] md5 = m.digest(buffer);
                StringBuilder sb = new StringBuilder(md5.length * 2);
                // Each byte becomes two lowercase hex digits, 0x0A giving "0a"; the match against
                // file_md5 is exact, so an uppercase value would not match.
                for (int i = 0; i < md5.length; i++) {
                    int j = md5[i] & 0xff;
                    if (j < 16) {// pad single hex digit with a leading zero
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(j));
                }
                String hex = sb.toString();
                Logger.logInfo(hex);
                Logger.logInfo("hex:"+hex+"fileMd5:"+fileMd5+"::"+hex.equals(fileMd5));
                // Both the byte length and the hash must match before the version is saved; only
                // then does the next comparison treat this version as current, while a mismatch or
                // IOException deletes the file so a later check downloads it again.
                if(tmpFile.length() == Integer.parseInt(fileSize) && hex.equals(fileMd5)){
                    Logger.logInfo("本地固件已更新");
                    AccountStore.savePlain(dfuVersion ? "hardware_new_version_dfu" : "hardware_new_version_l", version);
                }else{
                    Logger.logInfo("文件校验失败");
                    tmpFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                tmpFile.delete();
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by the type recorded when the login started; types "1" and "2" pass the result to
        // no SDK.
        if (application.loginType.equals("3")) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLogin.getQqListener());
        } else if (application.loginType.equals("4")){
            facebookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else if (application.loginType.equals("5")){
            twitterLogin.getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "NOTICELOGIN" reruns the saved-session check; "NOTICE_THIRD_REGISTER" opens
            // RegisterDialog with the QQ open id kept from the last QQ success.
            String notice = intent.getAction();
            switch (notice) {
                case "com.melmerix.tank.NOTICELOGIN":
                    checkSavedLogin();
                    break;
                case "com.melmerix.tank.NOTICE_THIRD_REGISTER":
                    new RegisterDialog(LoginActivity.this, null, soundPool, qqOpenId, networkConnected);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so its onFinish cannot open MainActivity from a destroyed screen;
        // both receivers registered in onCreate are released here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        localBroadcastManager.unregisterReceiver(noticeReceiver);
        unregisterReceiver(thirdLoginReceiver);
        ActivityStack.getInstance().removeActivity(this);
    }

    private void showLoginTimeoutDialog() {
        // Hides the loading tip first; closing the popup runs BaseActivity's logout.
        if(loadingTip != null){
            loadingTip.cancel();
        }
        new BluePopWindow(context, getResources().getString(R.string.Encode_loginTimeOut), getResources().getString(R.string.Encode_relogin), true, new BluePopWindow.ExitCallback() {
            @Override
            public void onExit() {
                LoginActivity.super.logout();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app through ActivityStack instead of finishing only this screen,
        // and the key event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.getInstance().exitApp(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        if (soundPool != null) {
            // The four sound names this screen's play calls use.
            String[] sound = {"ui_conform.mp3", "menushow.mp3", "ui_click.mp3", "menuhide.mp3"};
            soundPool.load(sound);
        }
    }

    @Override
    protected void onNetworkChanged() {
        super.onNetworkChanged();
    }
}
