/*
 * Runs the help screen: a five-page pager of HelperFragment instances with a row of dots that
 * marks the current page. The screen also has an announcement dialog, a feedback dialog with QQ
 * and Facebook contacts, a tutorial entry shown only for simplified Chinese, and a back control.
 * One SingleClickListener handles clicks from the screen and from the feedback dialog, keyed by
 * view id. Announcement text is cached in AccountStore under "webcache_announcement", and the
 * "has_new_announcement" flag stored there drives the tips dot in onResume. Opening the
 * announcement dialog also asks the server for newer text and refreshes the dialog when that text
 * differs.
 */
package com.melmerix.tank.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.FragmentListPagerAdapter;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.dialog.LockableDialog;
import com.melmerix.tank.fragment.HelperFragment;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankImageView;
import com.melmerix.tank.view.TankLinearLayout;
import com.melmerix.tank.view.TankRelativeLayout;
import com.melmerix.tank.view.TankTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout pointContainer;
    private FragmentListPagerAdapter pagerAdapter;
    private TankRelativeLayout announceContainer;
    private TankLinearLayout feedbackContainer;
    private LinearLayout topContainer;
    private ImageView tipsDot;
    private TankTextView announceText;
    /**
     * Index of the page whose dot is enabled. It starts at 0, matching the dot that setupPager
     * enables.
     */
    private int currentPosition;
    /**
     * Set false in onCreate and true by updateAnnounceText whenever an announcement dialog exists.
     * The dialog's close handler reads it to choose the dot visibility and the stored flag.
     */
    private boolean hasNewAnnouncement;
    private LockableDialog feedbackDialog;
    private Animation topInAnim;
    private Animation topOutAnim;
    /**
     * Lets the entrance animation play only on the first onResume, not when the screen returns
     * from another activity.
     */
    private boolean hasShownEntrance;
    private LockableDialog announceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so ActivityStack lists this activity only for its
        // lifetime.
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_helper);
        hasNewAnnouncement = false;
        // Must run before setupPager, which adds dots to pointContainer, and before
        // setAdapter, which uses viewPager; both are found here.
        bindViews();
        setupPager();
        viewPager.setAdapter(pagerAdapter);
        // Selection changes go to onPageSelected, which moves the enabled dot.
        viewPager.setOnPageChangeListener(this);
    }

    private void bindViews() {
        topOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_translate_anim_out);
        topInAnim = AnimationUtils.loadAnimation(this, R.anim.top_translate_anim_entr);
        viewPager = (ViewPager) findViewById(R.id.helper_viewpager);
        pointContainer = (LinearLayout) findViewById(R.id.helper_point_container);
        topContainer = (LinearLayout) findViewById(R.id.help_top_container);
        announceContainer = (TankRelativeLayout) findViewById(R.id.help_announce_container);
        feedbackContainer = (TankLinearLayout) findViewById(R.id.help_feedback_container);
        announceText = (TankTextView) findViewById(R.id.help_announce_text);
        tipsDot = (ImageView) findViewById(R.id.help_tips_dot);
        announceContainer.setOnClickListener(clickListener);
        feedbackContainer.setOnClickListener(clickListener);
        TankLinearLayout containerStudy = (TankLinearLayout) findViewById(R.id.game_study_container);
        containerStudy.setOnClickListener(clickListener);
        // The tutorial entry shows only when the app language string equals
        // Locale.SIMPLIFIED_CHINESE's form, zh_CN. Any other language hides it.
        if (LocaleUtil.getAppLanguage(this).equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            containerStudy.setVisibility(View.VISIBLE);
        } else {
            containerStudy.setVisibility(View.GONE);
        }
        TankImageView helpBack = (TankImageView) findViewById(R.id.help_back);
        helpBack.setOnClickListener(clickListener);
    }

    private void setupPager() {
        List<Fragment> fragments = new ArrayList<>();
        // Each fragment gets its index under "position", so one fragment class can render five
        // different pages. The count also sets how many dots are built below.
        for (int i = 0; i < 5; i++) {
            HelperFragment f = new HelperFragment();
            Bundle b = new Bundle();
            b.putInt("position", i);
            f.setArguments(b);
            fragments.add(f);
        }
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        // Adds one dot per fragment. selector_point draws the enabled and disabled states, and
        // only dot 0 starts enabled, matching the first page.
        for (int i = 0; i < fragments.size(); i++) {
            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            point.setLayoutParams(layoutParams);
            // The margin is set after the params are attached. It still takes effect because the
            // view keeps this same object and is laid out after addView.
            layoutParams.rightMargin = 20;
            point.setBackgroundResource(R.drawable.selector_point);
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            pointContainer.addView(point);
        }
    }

    /**
     * Serves both the screen's own views and the feedback dialog's views, branching on the clicked
     * view's id.
     */
    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.help_announce_container:
                    showAnnounceDialog();
                    // The dialog is filled from the cached text first, and the fetch runs
                    // afterwards. If the server text differs, updateAnnounceText rewrites the
                    // dialog.
                    checkForNewAnnouncement();
                    break;
                case R.id.help_feedback_container:
                    showFeedbackDialog();
                    break;
                case R.id.dialog_cancel:
                    // Only the feedback dialog's cancel reaches this case; the announcement
                    // dialog's cancel has its own listener.
                    if (soundPool != null && feedbackDialog != null) {
                        soundPool.play("menuhide.mp3");
                        feedbackDialog.dismiss();
                    }
                    break;
                case R.id.help_back:
                    if (soundPool != null) {
                        soundPool.play("ui_back.mp3");
                    }
                    // Follows the same path as onBackPressed: plays the sound, then animates the
                    // top container out before finishing.
                    AnimationHelper.animateOutAndFinish(HelperActivity.this, topContainer);
                    break;
                // Three views in the feedback dialog open the same page through an ACTION_VIEW
                // intent.
                case R.id.imag_facebook:
                case R.id.feedback_facebook:
                case R.id.feedback_facebook_url:
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(getFacebookPageUrl()));
                    startActivity(intent);
                    break;
                case R.id.imag_qq:
                case R.id.feedback_qq:
                case R.id.feedback_qq_num:
                    // Checks a flag on the application object; when QQ is not installed, a short
                    // toast is shown instead of starting the intent.
                    if (application.qqInstalled) {
                        startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")));
                    } else {
                        Toast.makeText(HelperActivity.this, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.game_study_container:
                    openSplashGuide();
                    break;

            }
        }
    };

    private void openSplashGuide() {
        Intent intent=new Intent(HelperActivity.this,SplashActivity.class);
        intent.putExtra("data",true);
        startActivity(intent);
    }

    /**
     * Returns a Facebook app link that wraps the web page when the Facebook package is installed
     * and enabled. Otherwise it returns the plain web address. A missing package raises
     * NameNotFoundException, which falls through to the web address, and so does a disabled app.
     */
    public  String getFacebookPageUrl() {
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
            // Open the page in the Facebook app when it is installed and enabled
            if(applicationInfo.enabled) {
                return "fb://facewebmodal/f?href="
                        + "https://www.facebook.com/examplegamestudio";
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return "https://www.facebook.com/examplegamestudio";

    }

    private void showFeedbackDialog() {
        if (soundPool != null) {
            soundPool.play("menushow.mp3");
        }
        // Builds a new dialog on each open and replaces the previous reference. The listeners
        // below attach to this instance's views.
        feedbackDialog = new LockableDialog(this, R.layout.dialog_help_feedback);
        TankImageView dialogCancel = (TankImageView) feedbackDialog.findViewById(R.id.dialog_cancel);
        TankImageView iconQQ = (TankImageView) feedbackDialog.findViewById(R.id.imag_qq);
        TankImageView iconFacebook = (TankImageView) feedbackDialog.findViewById(R.id.imag_facebook);
        TankTextView textQQ = (TankTextView) feedbackDialog.findViewById(R.id.feedback_qq);
        TankTextView textQQNum = (TankTextView) feedbackDialog.findViewById(R.id.feedback_qq_num);
        TankTextView textFacebook = (TankTextView) feedbackDialog.findViewById(R.id.feedback_facebook);
        TankTextView textFacebookUrl = (TankTextView) feedbackDialog.findViewById(R.id.feedback_facebook_url);
        iconQQ.setOnClickListener(clickListener);
        dialogCancel.setOnClickListener(clickListener);
        iconFacebook.setOnClickListener(clickListener);
        textQQ.setOnClickListener(clickListener);
        textQQNum.setOnClickListener(clickListener);
        textFacebook.setOnClickListener(clickListener);
        textFacebookUrl.setOnClickListener(clickListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.logInfo("onRestart");
        // Restarts the menu music when the user comes back to this screen from another activity.
        tankService.playMusic(R.raw.music_menu);
    }

    private void showAnnounceDialog() {
        if (soundPool != null) {
            soundPool.play("menushow.mp3");
        }
        // Assigned before updateAnnounceText is called, because that method does nothing while
        // announceDialog is null.
        announceDialog = new LockableDialog(this, R.layout.dialog_help_announcement);
        updateAnnounceText();
        ImageView dialogCancel = (ImageView) announceDialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (soundPool != null) {
                    soundPool.play("menuhide.mp3");
                }
                // hasNewAnnouncement is true whenever updateAnnounceText ran for a dialog. In that
                // case the dot is hidden and "has_new_announcement" is saved as false; if the
                // field were false, the dot would show and true would be saved.
                tipsDot.setVisibility(hasNewAnnouncement ? View.INVISIBLE : View.VISIBLE);
                announceDialog.dismiss();
                Logger.logInfo("getNewAnnounceSucc:" + hasNewAnnouncement);
                AccountStore.saveBoolean("has_new_announcement", !hasNewAnnouncement);
            }
        });
    }

    private void updateAnnounceText(){
        if (null != announceDialog) {
            TankTextView announceText = (TankTextView) announceDialog.findViewById(R.id.announce_text);
            // Reads the cached announcement, which checkForNewAnnouncement replaces when the
            // server returns different text.
            announceText.setText(AccountStore.getPlain("webcache_announcement"));
            hasNewAnnouncement = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Enables the new dot before disabling the old one. For example, moving from page 1 to
        // page 2 enables dot 2, disables dot 1 and records 2.
        pointContainer.getChildAt(position).setEnabled(true);
        pointContainer.getChildAt(currentPosition).setEnabled(false);
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackEventWithValue(context, "page", "help");
        // Reads the stored flag into a local that shadows the field, leaving the field as the
        // dialog logic set it. A missing key defaults to true, which shows the dot.
        boolean hasNewAnnouncement = AccountStore.getBoolean("has_new_announcement", true);
        tipsDot.setVisibility(hasNewAnnouncement ? View.VISIBLE : View.INVISIBLE);
        if (!hasShownEntrance) {
            // Only the first resume plays topInAnim; later resumes leave the top container as it
            // is.
            topOutAnim.setFillAfter(false);
            topContainer.startAnimation(topInAnim);
        }
        hasShownEntrance = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity((Activity) this);
    }

    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        if (soundPool != null) {
            // Preloads the show, hide and confirm sounds that the dialogs and menus play.
            String[] current = {"menushow.mp3", "menuhide.mp3", "ui_conform.mp3"};
            soundPool.load(current);
        }
    }

    @Override
    public void onBackPressed() {
        if (soundPool != null) {
            soundPool.play("ui_back.mp3");
        }
        // Back goes through the exit animation instead of super.onBackPressed, so the activity
        // finishes only through AnimationHelper.
        AnimationHelper.animateOutAndFinish(HelperActivity.this, topContainer);
    }

    private void checkForNewAnnouncement() {
        Logger.logInfo("checkForNewAnnouncement");
        try {
            // Calls the version-check endpoint. Only a JSON body whose code is "200" is used, and
            // its message.note is taken as the announcement text.
            ApiClient.getDefaultInstance().checkAppVersion(new ResponseCallback() {

                @Override
                public void onError(Object object) {
                    Logger.logInfo(object.toString());
                }

                @Override
                public void onSuccess(String string) {
                    try {
                        Logger.logInfo("string = " + string);
                        JSONObject json = new JSONObject(string);
                        String code = json.optString("code");
                        // A missing or non-200 code leaves the cache and the flag untouched.
                        if (TextUtils.isEmpty(code) || !code.equals("200")) {
                            return;
                        }
                        JSONObject message = json.optJSONObject("message");
                        String announce = message.optString("note");
                        // Writes only when the text changed. For example, with "A" cached, a
                        // server "B" stores "B", sets the flag true and refreshes the dialog,
                        // while a server "A" changes nothing.
                        if (!AccountStore.getPlain("webcache_announcement").equals(announce)) {
                            AccountStore.savePlain("webcache_announcement", announce);
                            AccountStore.saveBoolean("has_new_announcement", true);
                            updateAnnounceText();
                        }
                    } catch (JSONException e) {
                        Logger.logInfo("Exception = " + e.getMessage());
                        ThrowableExtension.printStackTrace(e);
                    }
                }

            });
        } catch (Exception e) {
            Logger.logInfo("Exception = " + e.getMessage());
            ThrowableExtension.printStackTrace(e);
        }
    }
}
