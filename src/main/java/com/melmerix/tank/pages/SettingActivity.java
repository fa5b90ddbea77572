/*
 * Builds the settings screen: it shows the version name, runs looping blink, spin and flip
 * animations on decorative circles, and lets the user switch two sound toggles and the app
 * language. initViews, called from onCreate, looks up the views, restores both toggles from
 * AccountStore and attaches the shared clickListener and checkedListener. Picking a different
 * language goes through a confirm dialog and then changeLanguage, which stops music, clears cached
 * connection fields, finishes the main and login screens, applies the locale and starts
 * LoginActivity again. The shortMusicToggled flag is set by checkedListener and read by both back
 * paths, which then rebuild the sound pool before playing the back sound.
 */
package com.melmerix.tank.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.util.AppInfoUtil;
import com.melmerix.tank.util.BitmapUtil;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.LocaleContextWrapper;
import com.melmerix.tank.util.ScreenUtil;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.FontManager;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.TankTextView;
import com.melmerix.tank.view.TankToggleButton;
import com.melmerix.tank.view.FlipAnimation;
import com.melmerix.tank.view.SpinnerPopup;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.dialog.ConfirmDialog;

public class SettingActivity extends BaseActivity {
    private LinearLayout languageContainer;
    private SpinnerPopup languagePopup;
    private TankTextView languageText;
    private ImageView languageArrow;
    /**
     * Index into AppConfig.locales of the language currently shown; it is set only when
     * showCurrentLanguage finds a match, so it stays 0 otherwise.
     */
    private int languageIndex;
    private RelativeLayout settingLayout;
    /**
     * Becomes true the first time the short-sound toggle is switched on in this screen and is
     * never reset to false, even if the toggle is switched off again.
     */
    private boolean shortMusicToggled;
    /**
     * The long toggle drives tankService music, and the short toggle gates the soundPool clips
     * played on back and language change.
     */
    private TankToggleButton musicLongButton;
    private TankToggleButton musicShortButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo("SettingActivityonCreate");
        setContentView(R.layout.activity_setting);
        Logger.logInfo("onCreate");
        initViews();
    }

    private void initViews() {
        musicLongButton = (TankToggleButton) findViewById(R.id.setting_music_long_bt);
        musicShortButton = (TankToggleButton) findViewById(R.id.setting_music_short_bt);
        TankTextView settingVersion = (TankTextView) findViewById(R.id.setting_version);
        // The version label is filled from AppInfoUtil rather than from a fixed layout string.
        settingVersion.setText(AppInfoUtil.getVersionName(this));
        // 界面组件
        settingLayout = (RelativeLayout) findViewById(R.id.include_setting);
        languageText = (TankTextView) findViewById(R.id.setting_language_content);
        languageArrow = (ImageView) findViewById(R.id.setting_language_down);
        languageContainer = (LinearLayout) findViewById(R.id.ll_language);

        TankTextView commonTopText = (TankTextView) findViewById(R.id.common_top_text);
        LinearLayout pageTopContainer = (LinearLayout) findViewById(R.id.page_top_container);
        CustomImageView back = (CustomImageView) findViewById(R.id.top_back);
        CustomImageView reset = (CustomImageView) findViewById(R.id.setting_reset_anim);
        TankTextView userId = (TankTextView) findViewById(R.id.setting_userid);
        FrameLayout circleContainer = (FrameLayout) findViewById(R.id.setting_circle_container);
        ImageView shareCircleOut = (ImageView) findViewById(R.id.setting_share_circle_out);
        ImageView shareCircleIn = (ImageView) findViewById(R.id.setting_share_circle_in);
        ImageView loadingCircleOut = (ImageView) findViewById(R.id.setting_loading_circle_out);
        ImageView loadingCircleMiddle = (ImageView) findViewById(R.id.setting_loading_circle_middle);
        ImageView loadingCircleIn = (ImageView) findViewById(R.id.setting_loading_circle_in);
        // 增加闪烁效果
        startBlinkAnimation(circleContainer);
        // The user id text is filled in even though the view is hidden a few lines below.
        userId.setText("用户id:" + application.getUserIdString());
        startRotateAnimation(shareCircleOut, R.anim.rotate_animator_ccw);
        startRotateAnimation(shareCircleIn, R.anim.rotate_animator_cw);
        // Each of the three flips spans 360 degrees from a different start angle (0, -90, -60), so
        // the rings never line up.
        startFlipAnimation(loadingCircleOut, 0, 360);
        startFlipAnimation(loadingCircleMiddle, -90, 270);
        startFlipAnimation(loadingCircleIn, -60, 300);
        // 隐藏重置动画
        reset.setVisibility(View.GONE);
        // 隐藏用户id
        userId.setVisibility(View.GONE);

        commonTopText.setText(getResources().getString(R.string.Setting_systemSetting));
        // 隐藏顶部容器
        pageTopContainer.setVisibility(View.GONE);
        // 显示当前语言
        showCurrentLanguage();
        // 加入Activity栈
        ActivityStack.getInstance().addActivity(this);

        // A missing key reads as true, so both sounds start enabled on first use.
        boolean longOpenClose = AccountStore.getBoolean("music_long", true);
        musicLongButton.setChecked(longOpenClose);
        boolean shortOpenClose = AccountStore.getBoolean("music_short", true);
        musicShortButton.setChecked(shortOpenClose);
        // Listeners are attached only after setChecked, so restoring the saved state does not fire
        // checkedListener and does not start or stop music or rewrite AccountStore.
        musicLongButton.setOnCheckedChangeListener(checkedListener);
        musicShortButton.setOnCheckedChangeListener(checkedListener);
        // 点击事件
        back.setOnClickListener(clickListener);
        languageText.setOnClickListener(clickListener);
        languageArrow.setOnClickListener(clickListener);
        reset.setOnClickListener(clickListener);
    }

    private void startBlinkAnimation(View view) {
        // Fades between half and full opacity, 1500 ms each way, so REVERSE with INFINITE gives a
        // 3000 ms dim-and-brighten cycle that runs until the view is gone.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f , 1.0f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    private void startRotateAnimation(View view, int animRes) {
        Animation anim = AnimationUtils.loadAnimation(context, animRes);
        // input divided by 1 and capped at 1 is just linear progress; for example 0.25 maps to
        // 0.25, and anything at or past 1 maps to 1.
        anim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float factor = 1.0f;
                float value = (input / factor);
                if (value < 1) {
                    return value;
                } else {
                    return 1;
                }
            }
        });
        // Uses setAnimation to attach the animation, whereas the blink and flip helpers call
        // startAnimation.
        view.setAnimation(anim);
    }

    // 加载动画
    private void startFlipAnimation(View view, float start, float end) {
        // The pivot is the middle of the view as measured by ScreenUtil; a 120 by 80 view gives a
        // pivot of (60, 40).
        float centerX = ScreenUtil.getViewWidth(view) / 2.0f;
        float centerY = ScreenUtil.getViewHeight(view) / 2.0f;
        FlipAnimation rotation = new FlipAnimation(this, start, end, centerX, centerY, 1.0f, true);
        // 6000 ms per pass with REVERSE, so loadingCircleMiddle turns from -90 to 270 and then
        // back from 270 to -90.
        rotation.setDuration(6000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setRepeatMode(Animation.REVERSE);
        // setFillAfter keeps the last transform applied instead of snapping back.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float factor = 1.0f;
                float value = (input / factor);
                if (value < 1) {
                    return value;
                } else {
                    return 1;
                }
            }
        });
        view.startAnimation(rotation);
    }

    // 显示当前语言并记录其序号
    private void showCurrentLanguage() {
        String currLanguage = LocaleUtil.getAppLanguage(this);
        // Compares the app language string with each Locale's toString and stops at the first
        // match; with no match the label keeps its layout text.
        for (int i = 0; i < AppConfig.locales.length; i++) {
            if (currLanguage.equals(AppConfig.locales[i].toString())) {
                languageText.setText(AppConfig.languageNames[i]);
                languageIndex = i;
                break;
            }
        }
    }


    // 设置语言面板
    private void showLanguagePopup() {
        // A new popup is built on every click; the listener only reacts to a position different
        // from the current one.
        languagePopup = new SpinnerPopup(this, new SpinnerPopup.OnItemSelectListener() {
            @Override
            public void onItemSelected(final int position) {
                // Picking the language already shown does nothing. languageIndex comes from
                // showCurrentLanguage, and stays 0 if no locale matched there.
                if (position != languageIndex) {
                    new ConfirmDialog(SettingActivity.this,
                            SettingActivity.this.getResources().getString(R.string.Setting_changeLanguage),
                            SettingActivity.this.getResources().getString(R.string.UserHome_confirm),
                            new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // changeLanguage runs before FontManager.release, so the font
                                    // cache is dropped after the new locale has been set.
                                    changeLanguage(position);
                                    FontManager.release();
                                }

                                @Override
                                public void onCancel() {
                                    // 啥也不干
                                }
                            });
                }
            }
        });
        // The width follows languageContainer, which has been laid out by the time a click can
        // reach this method.
        languagePopup.setWidth(languageContainer.getWidth());
        int[] bitmapSize = BitmapUtil.getBitmapSize(this, R.drawable.setting_class_bg);
        // Uses half of the second value returned for the setting_class_bg drawable; a value of 400
        // gives a popup height of 200.
        int halfHeight = bitmapSize[1] / 2;
        languagePopup.setHeight(halfHeight);
        languagePopup.showAsDropDown(languageText);
    }

    // 实际切换语言
    private void changeLanguage(int position) {
        // 语言
        String languageType = AppConfig.locales[position].toString();
        Logger.logInfo("languageType-->" + languageType);
        // Music is stopped first, because this screen and the main screen are about to be
        // finished.
        tankService.stopMusic();
        // 保存用户语言选择
        AccountStore.savePlain("language_reset", languageType);
        // 清空缓存数据
        application.connectionState = 0;
        // Connection state goes back to 0 and the address to empty, so the restarted login does
        // not reuse the old connection data.
        application.tankAddress = "";
        // 关闭主界面
        ActivityStack.getInstance().finishActivitiesOf(MainActivity.class);
        // 关闭登陆界面
        ActivityStack.getInstance().finishActivitiesOf(LoginActivity.class);
        // 切换语言
        LocaleContextWrapper.setLanguage(getApplicationContext(), languageType);
        // 启动登录界面
        Intent loginIntent = new Intent(SettingActivity.this,
                LoginActivity.class);
        // 播放声音
        if (soundPool != null && musicShortButton.isChecked()) {
            soundPool.play("ui_back.mp3");
        }
        startActivity(loginIntent);
        overridePendingTransition(R.anim.activity_alpha_inter,
                R.anim.activity_alpha_out);
        finish();
        // languagePopup is non-null here, because changeLanguage is only reached from that popup's
        // confirm callback.
        languagePopup.dismiss();
    }

    // 点击事件
    SingleClickListener clickListener = new SingleClickListener() {

        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.top_back:
                    if (musicShortButton.isChecked()) {
                        // When short sounds were switched on during this visit, the old pool is
                        // discarded and initSoundPool builds a new one and loads both clips before
                        // the back sound plays.
                        if (shortMusicToggled) {
                            soundPool = null;
                            initSoundPool();
                            if (soundPool != null) {
                                soundPool.play("ui_back.mp3");
                            }
                        } else if (soundPool != null) {
                            soundPool.play("ui_back.mp3");
                        }
                    }
                    // Finishing is left to AnimationHelper, which animates settingLayout out
                    // first.
                    AnimationHelper.animateOutAndFinish(
                            SettingActivity.this, settingLayout);
                    break;
                case R.id.setting_reset_anim:
                    // Stores eight "0" entries under user_guide; the reset view is GONE, so this
                    // case runs only if that view is made visible.
                    AccountStore.savePlain("user_guide", "[\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]");
                    break;
                case R.id.setting_language_down:
                // The label and the arrow both open the same language popup.
                case R.id.setting_language_content:
                    showLanguagePopup();
                    break;
                default:
                    break;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.setting_music_long_bt:
                    // Turning on saves true, starts the menu track and resumes with
                    // AppConfig.state; turning off stops the music before saving false.
                    if (isChecked) {
                        AccountStore.saveBoolean("music_long", true);
                        tankService.playMusic(R.raw.music_menu);
                        tankService.resumeMusic(AppConfig.state);
                    } else {
                        tankService.stopMusic();
                        AccountStore.saveBoolean("music_long", false);
                    }
                    break;
                case R.id.setting_music_short_bt:
                    if (isChecked) {
                        // Only the on path sets the flag, so switching off and on again still
                        // leads to the pool being rebuilt on back.
                        shortMusicToggled = true;
                        AccountStore.saveBoolean("music_short", true);
                    } else {
                        AccountStore.saveBoolean("music_short", false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onServiceReady() {
        super.onServiceReady();
    }

    @Override
    protected void onResume() {
        Logger.logInfo("SettingActivityonResume");
        super.onResume();
        // 标签上报
        AnalyticsTracker.trackEventWithValue(context, "page", "setting");
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("SettingActivityonDestroy");
        super.onDestroy();
        // 移出Activity栈
        ActivityStack.getInstance().removeActivity(this);
    }

    // 音效初始化
    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        // The base class may leave soundPool null, and in that case nothing is loaded.
        if (soundPool != null) {
            // These two clips are loaded; ui_back.mp3 is the clip this screen plays.
            String[] localList = { "ui_back.mp3", "ui_click.mp3" };
            soundPool.load(localList);
        }
    }

    @Override
    public void onBackPressed() {
        // Follows the same sound logic as the top_back case but does not call super.onBackPressed;
        // AnimationHelper finishes the activity after the exit animation.
        if (musicShortButton.isChecked()) {
            if (shortMusicToggled) {
                soundPool = null;
                initSoundPool();
                if (soundPool != null) {
                    soundPool.play("ui_back.mp3");
                }
            } else if (soundPool != null) {
                soundPool.play("ui_back.mp3");
            }
        }
        AnimationHelper.animateOutAndFinish(
                SettingActivity.this, settingLayout);
    }
}
