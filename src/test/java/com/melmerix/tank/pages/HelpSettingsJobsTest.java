/*
 * Robolectric tests of the help, tutorial, settings and picture-viewer pages. They open pages
 * through HomeRig, tap with the clock moved past the click guard, and read the intents a page
 * starts from Robolectric shadows. lastPageStart pages the tutorial to its end and returns the
 * last page's start button. The picture test writes a real PNG into the cache directory so
 * DetailImagActivity has a file to load.
 */
package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melmerix.tank.R;
import com.melmerix.tank.util.AppInfoUtil;
import com.melmerix.tank.view.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpSettingsJobsTest {

    private final HomeRig rig = new HomeRig();

    private static void tap(View view) {
        HomeRig.advance(700);
        view.performClick();
        HomeRig.advance(10);
    }

    @Test
    public void helpPagesAndFeedbackLinks() throws Exception {
        rig.signIn(100, 0);
        HelperActivity help = HomeRig.open(HelperActivity.class, new Intent());
        ViewPager pages = help.findViewById(R.id.helper_viewpager);
        // The help pager has five pages. After moving to the last, that page's dot is enabled and
        // the first one is not.
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(4);
        HomeRig.advance(500);
        android.view.ViewGroup dots = help.findViewById(R.id.helper_point_container);
        assertTrue(dots.getChildAt(4).isEnabled());
        assertTrue(!dots.getChildAt(0).isEnabled());

        tap(help.findViewById(R.id.help_feedback_container));
        Dialog feedback = ShadowDialog.getLatestDialog();
        // The Facebook entry opens a VIEW intent to facebook.com.
        tap(feedback.findViewById(R.id.feedback_facebook));
        Intent web = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().contains("facebook.com"));

        // With qqInstalled set, the QQ entry opens an mqqwpa chat link.
        rig.app.qqInstalled = true;
        tap(feedback.findViewById(R.id.feedback_qq));
        assertTrue(shadowOf(help).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));

        // The tutorial entry reopens SplashActivity with data set to true.
        tap(help.findViewById(R.id.game_study_container));
        Intent tutorial = shadowOf(help).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(tutorial.getBooleanExtra("data", false));
    }

    private static View lastPageStart(SplashActivity splash) {
        ViewPager pager = splash.findViewById(R.id.splash_viewpager);
        // Steps through pages 1 to 4, advancing 300 ms after each. It then takes start_game from
        // the view of adapter item 4.
        for (int i = 1; i < 5; i++) {
            pager.setCurrentItem(i);
            HomeRig.advance(300);
        }
        View page = ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(4)).getView();
        return page.findViewById(R.id.start_game);
    }

    @Test
    public void tutorialLastPageOpensLoginUnlessOpenedFromHelp() throws Exception {
        // The tutorial is expected to show five dots.
        SplashActivity first = HomeRig.open(SplashActivity.class, new Intent());
        android.widget.LinearLayout dots = first.findViewById(R.id.helper_point_container);
        assertEquals(5, dots.getChildCount());
        tap(lastPageStart(first));
        assertTrue(dots.getChildAt(4).isEnabled());
        // Opened without the extra, the last page's start button goes to LoginActivity and
        // finishes the splash page.
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        SplashActivity fromHelp = HomeRig.open(SplashActivity.class, new Intent().putExtra("data", true));
        tap(lastPageStart(fromHelp));
        // Opened from help (data true), the splash page only finishes and starts nothing.
        assertEquals(null, shadowOf(fromHelp).getNextStartedActivity());
        assertTrue(fromHelp.isFinishing());
    }

    @Test
    public void settingsShowVersionAndToggles() throws Exception {
        rig.signIn(100, 0);
        SettingActivity settings = HomeRig.open(SettingActivity.class, new Intent());
        assertEquals(AppInfoUtil.getVersionName(settings), ((TextView) settings.findViewById(R.id.setting_version)).getText().toString());
        android.widget.CompoundButton music = settings.findViewById(R.id.setting_music_long_bt);
        android.widget.CompoundButton effects = settings.findViewById(R.id.setting_music_short_bt);
        // Both switches start checked.
        assertTrue(music.isChecked());
        assertTrue(effects.isChecked());
        tap(effects);
        // A fresh settings page shows music still on and effects off, so the effects change was
        // saved.
        SettingActivity again = HomeRig.open(SettingActivity.class, new Intent());
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.setting_music_long_bt)).isChecked());
        assertTrue(!((android.widget.CompoundButton) again.findViewById(R.id.setting_music_short_bt)).isChecked());
    }

    @Test
    public void pictureOpensFullScreenFromItsBox() throws Exception {
        // A 40x30 PNG gives the page a real image. The extras give the box it opens from: x 10, y
        // 20, 40 wide and 30 high.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DetailImagActivity page = HomeRig.open(DetailImagActivity.class, new Intent().putExtra("pathName", file.getPath())
                .putExtra("locationX", 10).putExtra("locationY", 20).putExtra("width", 40).putExtra("height", 30));
        // The zoom view is looked up as the first child of the content frame.
        ZoomImageView zoom = (ZoomImageView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(zoom.getDrawable() != null);
        // After 1 s the zoom view is expected to sit at scale 1 with no x translation.
        HomeRig.advance(1000);
        assertEquals(1f, (Float) AppWideJobsTest.field(zoom, ZoomImageView.class, "zoomScaleX"), 0.001f);
        assertEquals(0f, (Float) AppWideJobsTest.field(zoom, ZoomImageView.class, "zoomTranslateX"), 0.001f);
    }
}
