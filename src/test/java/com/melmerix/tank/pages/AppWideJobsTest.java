/*
 * Robolectric tests of app-wide behaviour that spans several pages: switching the language, going
 * to the background, showing Wi-Fi state, opening a push notification, and the music and sound
 * settings. Each test builds its state through a HomeRig (signIn, linkTank, open, advance, dialog)
 * and then drives real views through tap. Private fields such as the service's mediaPlayer and
 * BaseActivity's backgroundTimer are read by reflection through field. The @Before hook gives
 * every MediaPlayer a 100 s track so playback can start under Robolectric. The @After hook
 * overwrites the saved language so a choice made in one test does not carry into the next.
 */
package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.view.SoundPlayer;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;


@RunWith(RobolectricTestRunner.class)
public class AppWideJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rig.
     */
    private final HomeRig rig = new HomeRig();

    @Before
    public void media() {
        // The phone decodes the raw music files; here every data source is a 100 s track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
    }

    @After
    public void defaultLanguage() {
        // Overwrites the language_reset value that the language test saves, zh_TW or sv, so later
        // tests do not open pages in that language.
        AccountStore.savePlain("language_reset", "");
    }

    /**
     * getDeclaredField does not look in superclasses. declaring must therefore be the class that
     * declares the field, for example BaseActivity for a MainActivity's backgroundTimer. A wrong
     * class or name throws NoSuchFieldException.
     */
    static Object field(Object owner, Class<?> declaring, String name) throws Exception {
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Can return null: the music test expects the player to be null while long music is switched
     * off.
     */
    private static MediaPlayer music(TankService service) throws Exception {
        return (MediaPlayer) field(service, TankService.class, "mediaPlayer");
    }

    /**
     * The 700 ms advance puts the tap outside SingleClickListener's guard. CommonRulesTest shows a
     * second tap 300 ms after the first is dropped, while one 600 ms after it counts. The 10 ms
     * after the click lets posted work run.
     */
    private static void tap(android.view.View view) {
        HomeRig.advance(700);
        view.performClick();
        HomeRig.advance(10);
    }

    @Test
    public void chosenLanguageRestartsTheAppAndEveryPageUsesIt() throws Exception {
        rig.signIn(100, 0);
        SettingActivity settings = HomeRig.open(SettingActivity.class, new Intent());
        tap(settings.findViewById(R.id.setting_language_content));
        // The language list opens as a popup whose content is a ListView. Position 1 is expected
        // to give zh_TW, as the assertions below check.
        PopupWindow spinner = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) spinner.getContentView()).performItemClick(null, 1, 1);
        // Confirming is expected to save the code, apply the locale to the application, finish the
        // settings page and start LoginActivity.
        tap(HomeRig.dialog(ConfirmDialog.class).findViewById(R.id.dialog_conform));
        assertEquals("zh_TW", AccountStore.getPlain("language_reset"));
        assertEquals(java.util.Locale.TRADITIONAL_CHINESE, rig.app.getResources().getConfiguration().getLocales().get(0));
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());

        // Every page opened after the restart must carry the chosen locale, not only the page that
        // set it. The simple name labels any failing assertion.
        Class<?>[] pages = {LoginActivity.class, MainActivity.class, MyTeamActivity.class, ShopActivity.class,
                HelperActivity.class, SettingActivity.class, MyInfoActivity.class};
        for (Class<?> page : pages) {
            @SuppressWarnings("unchecked")
            Activity a = HomeRig.open((Class<Activity>) page, new Intent());
            assertEquals(page.getSimpleName(), java.util.Locale.TRADITIONAL_CHINESE, a.getResources().getConfiguration().getLocales().get(0));
        }
        // "Sverige" is Swedish (sv)
        SettingActivity again = HomeRig.open(SettingActivity.class, new Intent());
        tap(again.findViewById(R.id.setting_language_content));
        spinner = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) spinner.getContentView()).performItemClick(null, 9, 9);
        tap(HomeRig.dialog(ConfirmDialog.class).findViewById(R.id.dialog_conform));
        // Swedish is stored as a bare language code, sv, with no country part, unlike zh_TW above.
        assertEquals("sv", AccountStore.getPlain("language_reset"));
        assertEquals("sv", rig.app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void backgroundPausesMusicAndExitsTheGameUnlessTheUserComesBack() throws Exception {
        rig.signIn(100, 0);
        rig.linkTank();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // The same service object is kept in a local and checked through the pause, restart and
        // second pause below.
        TankService service = home.get().tankService;
        service.playMusic(R.raw.music_menu);
        assertTrue(music(service).isPlaying());

        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // Screen off followed by pause and stop models leaving the app. Music must stop and
        // backgroundTimer must be armed.
        shadowOf(power).setIsInteractive(false);
        home.pause().stop();
        assertFalse(music(service).isPlaying());
        assertNotNull(field(home.get(), BaseActivity.class, "backgroundTimer"));

        shadowOf(power).setIsInteractive(true);
        // Coming back before the timer fires resumes music once posted work runs (the 100 ms
        // advance). It also clears the timer and leaves connectionState at 1.
        home.restart().start().resume();
        HomeRig.advance(100);
        assertTrue(music(service).isPlaying());
        assertNull(field(home.get(), BaseActivity.class, "backgroundTimer"));
        assertEquals(1, rig.app.connectionState);

        shadowOf(power).setIsInteractive(false);
        home.pause().stop();
        // 180 s later the timer (on its own thread) ends the game: the tank link is dropped.
        ((java.util.TimerTask) field(home.get(), BaseActivity.class, "backgroundTimerTask")).run();
        assertEquals(0, rig.app.connectionState);
        // The tank peer is dropped asynchronously, so the test polls instead of asserting at once.
        com.melmerix.tank.AppTestSupport.waitUntil(() -> !service.peers.containsKey(HomeRig.TANK));
    }

    @Test
    public void wifiStateSetsTransportAndShowsIconAndSsid() throws Exception {
        rig.signIn(100, 0);
        MainActivity home = HomeRig.open(MainActivity.class, new Intent());
        ShopActivity shop = HomeRig.open(ShopActivity.class, new Intent());
        // Both open pages must switch their icon to green, not only the page in front.
        HomeRig.wifiOn("Arena");
        assertTrue(rig.app.onWifi);
        for (Activity page : new Activity[] {home, shop}) {
            ImageView wifi = page.findViewById(R.id.imag_wifi);
            // getCreatedFromResId tells which drawable resource the icon was last set from.
            assertEquals(R.drawable.wifi_green, shadowOf(wifi.getDrawable()).getCreatedFromResId());
            wifi.performClick();
            PopupWindow popup = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals("WiFi:Arena", ((TextView) popup.getContentView().findViewById(R.id.wifistate)).getText().toString());
            // The state popup is expected to close on its own within 1.5 s.
            HomeRig.advance(1500);
            assertFalse(popup.isShowing());
        }
        ConnectivityManager cm = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes mobile data the active network. The CONNECTIVITY_ACTION broadcast gets the app to
        // notice the change, so the popup then shows the no-Wi-Fi text instead of an SSID.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        rig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeRig.advance(10);
        home.findViewById(R.id.imag_wifi).performClick();
        PopupWindow mobile = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(home.getString(R.string.Wifi_noWifi), ((TextView) mobile.getContentView().findViewById(R.id.wifistate)).getText().toString());
        // With a null SSID the rig takes Wi-Fi away. onWifi must clear and the icon must turn red.
        HomeRig.wifiOn(null);
        assertFalse(rig.app.onWifi);
        assertEquals(R.drawable.wifi_red, shadowOf(((ImageView) home.findViewById(R.id.imag_wifi)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Makes ActivityManager report a single process for this package with the given importance.
     * The test sets FOREGROUND, then CACHED, to switch between the two outcomes.
     */
    private static void appImportance(int importance) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void openedNotificationStartsTheAppOnlyWhenItIsNotInFront() {
        TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // The intent carries this package as both its category and its package, and the alert text
        // is expected to reach the started page unchanged.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, "New season");

        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        app.sendBroadcast(opened);
        HomeRig.advance(10);
        // With the app in front, opening the notification starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        app.sendBroadcast(opened);
        HomeRig.advance(10);
        // With the process cached, LoginActivity is started and carries the alert text.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("New season", start.getStringExtra(JPushInterface.EXTRA_ALERT));
    }

    @Test
    public void musicAndSoundEffectsFollowTheirSettings() throws Exception {
        rig.signIn(100, 0);
        LoginActivity login = HomeRig.open(LoginActivity.class, new Intent());
        // The login page binds the service and starts music asynchronously, so the test waits
        // until both exist.
        com.melmerix.tank.AppTestSupport.waitUntil(() -> login.tankService != null && music(login.tankService) != null);
        TankService service = login.tankService;
        assertTrue(music(service).isPlaying());

        MainActivity home = HomeRig.open(MainActivity.class, new Intent());
        // The sound player is created asynchronously. Its soundIds map, keyed by asset file name,
        // shows which effects were loaded.
        com.melmerix.tank.AppTestSupport.waitUntil(() -> home.soundPool != null);
        @SuppressWarnings("unchecked")
        Map<String, Integer> loaded = (Map<String, Integer>) field(home.soundPool, SoundPlayer.class, "soundIds");
        // Effects are read from the app's assets (Robolectric has no decoder, so nothing sounds here).
        assertTrue(loaded.containsKey("ui_click.mp3"));

        SettingActivity settings = HomeRig.open(SettingActivity.class, new Intent());
        // Switching long music off saves music_long as false and releases the player. The
        // getBoolean default of true makes an unsaved key read as on.
        tap(settings.findViewById(R.id.setting_music_long_bt));
        assertFalse(AccountStore.getBoolean("music_long", true));
        assertNull(music(service));
        tap(settings.findViewById(R.id.setting_music_short_bt));
        assertFalse(AccountStore.getBoolean("music_short", true));

        // With effects off, a newly opened page is expected to create no soundPool. playMusic must
        // also leave the player null while music is off.
        MainActivity quiet = HomeRig.open(MainActivity.class, new Intent());
        HomeRig.advance(500);
        assertNull(quiet.soundPool);
        service.playMusic(R.raw.music_menu);
        assertNull(music(service));

        // Switching music back on restarts playback at once on the same service.
        tap(settings.findViewById(R.id.setting_music_long_bt));
        assertTrue(music(service).isPlaying());
    }
}
