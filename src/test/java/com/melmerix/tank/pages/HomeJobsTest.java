/*
 * Drives the home page under Robolectric: the profile summary, the start button's permission and
 * connection paths, switching and losing a tank, the monthly rankings, the daily sign-in reward,
 * promo buttons with WeChat sharing, the announcement, navigation and the quit prompt. Each test
 * first signs in a fresh account through HomeRig. It then builds the page with home(), which
 * stores the controller that comeBack and follow reuse, so home() must come first. Time moves only
 * through HomeRig's looper clock, and server answers are awaited by polling.
 */
package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.R;
import com.melmerix.tank.dialog.BadgeListDialog;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.HuodongImageDialog;
import com.melmerix.tank.dialog.PermissionDialog;
import com.melmerix.tank.dialog.RewardDialog;
import com.melmerix.tank.dialog.ShareWebDialog;
import com.melmerix.tank.dialog.VersionUpgradeDialog;
import com.melmerix.tank.util.AccountStore;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXApiStandIn;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own rig and,
     * through signIn, its own account.
     */
    private final HomeRig rig = new HomeRig();

    /**
     * Only the most recently built page is held here. After a second home() call, comeBack and
     * follow act on that newest page, not on the first one.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> homeCtl;

    private MainActivity home() {
        // setup() takes the activity through create, start, resume and visible, so the page is on
        // screen when it is returned.
        homeCtl = org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        return homeCtl.get();
    }

    /** The user comes back to the home page from the page it opened. */
    private void comeBack() {
        // This lifecycle order is what the page sees when a page it started closes. The 1000 ms
        // idle lets work posted from onResume run.
        homeCtl.pause().stop().restart().start().resume();
        HomeRig.advance(1000);
    }

    private String follow(int id) throws Exception {
        comeBack();
        // Returns the class name of the page the tap starts. tapAndFollow fails with an
        // AssertionError if nothing starts within 100 polling steps.
        return HomeRig.tapAndFollow(homeCtl.get(), homeCtl.get().findViewById(id)).getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // The 700 ms before the click lets a previous tap's debounce window and bar animations
        // end. The 10 ms after it runs what the click posted.
        HomeRig.advance(700);
        view.performClick();
        HomeRig.advance(10);
    }

    private static void touchUp(View view) {
        HomeRig.advance(700);
        // A down and then an up at (1,1), both at time 0, form a full press for listeners that
        // read touch events. Unlike tap, nothing idles afterwards, so callers wait through
        // dialog() or waitStarted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        // Polls at most 100 steps of 100 ms looper time until a showing dialog of this type
        // exists, and throws an AssertionError otherwise.
        return HomeRig.dialog(type);
    }

    @Test
    public void profileSummaryShowsOnOpen() throws Exception {
        rig.signIn(12500, 7);
        MainActivity home = home();
        assertEquals(rig.userName, text(home, R.id.home_myinfo_name));
        // The page groups thousands: 12500 gold shows as "12,500", while 7 coins stay "7".
        assertEquals("12,500", text(home, R.id.textview_gold));
        assertEquals("7", text(home, R.id.textview_coin));
        // A new account has played no games and has no budget, so both fields read "0".
        assertEquals("0", text(home, R.id.myinfo_firstgame));
        assertEquals("0", text(home, R.id.home_budget_number));
    }

    @Test
    public void startAsksPermissionThenConnectsAndWhenLinkedOpensSelectPlay() throws Exception {
        rig.signIn(100, 0);
        MainActivity home = home();
        touchUp(home.findViewById(R.id.guide_home_startgame));
        PermissionDialog permission = dialog(PermissionDialog.class);
        // Nothing may start before the permission dialog is confirmed.
        assertFalse(shadowOf(home).getNextStartedActivity() != null);
        tap(permission.findViewById(R.id.permission_confirm));
        assertEquals(ConnectingCarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With fine location granted, the second press goes straight to the connecting page
        // without the dialog. comeBack lets the page re-check on resume.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        comeBack();
        touchUp(home.findViewById(R.id.home_select_car));
        Intent next = waitStarted(home);
        assertEquals(ConnectingCarActivity.class.getName(), next.getComponent().getClassName());

        // linkTank sets connectionState to 1 and tankAddress. A page built after that sends the
        // start button to SelectPlayActivity and passes the tank address as an extra.
        rig.linkTank();
        MainActivity linked = home();
        touchUp(linked.findViewById(R.id.guide_home_startgame));
        next = waitStarted(linked);
        assertEquals(SelectPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HomeRig.TANK, next.getStringExtra("address"));
    }

    private static Intent waitStarted(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the array holds the result. The next[0] !=
        // null check keeps the first intent found, because each getNextStartedActivity call takes
        // that intent off the queue.
        HomeRig.advanceUntil(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void switchTankDisconnectsAndDroppedTankOffersReconnect() throws Exception {
        rig.signIn(100, 0);
        rig.linkTank();
        MainActivity home = home();
        View change = home.findViewById(R.id.home_change_tank);
        assertEquals(View.VISIBLE, change.getVisibility());
        tap(change);
        tap(dialog(BluePopWindow.class).findViewById(R.id.pop_window_exit));
        // Exiting from the popup disconnects: connectionState drops to 0 and the change-tank
        // button hides.
        assertEquals(0, rig.app.connectionState);
        assertEquals(View.GONE, change.getVisibility());
        // The service drops the peer off the main thread, so the map is polled.
        AppTestSupport.waitUntil(() -> !rig.service.peers.containsKey(HomeRig.TANK));

        rig.linkTank();
        home = home();
        // switchOff drops the link from the tank's side. waitReal gives the disconnect up to 15 s
        // of real time to reach the page.
        rig.tank.switchOff();
        HomeRig.waitReal(() -> HomeRig.shown(BluePopWindow.class) != null);
        BluePopWindow reconnect = dialog(BluePopWindow.class);
        assertEquals(home.getString(R.string.Play_disconnectedYourTank),
                ((TextView) reconnect.findViewById(R.id.pop_window_textview)).getText().toString());
        tap(reconnect.findViewById(R.id.pop_window_exit));
        // Exiting the reconnect popup leads to the permission dialog, because location was never
        // granted in this test.
        dialog(PermissionDialog.class);
    }

    @Test
    public void monthlyRankingsListPlayersAndRowOpensDetails() throws Exception {
        rig.signIn(100, 0);
        // The score of 900000 on tank type "1" puts this user into the monthly list. The list
        // loads asynchronously, so its adapter is polled.
        AppTestSupport.backend().setTankScore(rig.userName, "1", 900000);
        MainActivity home = home();
        ListView closed = home.findViewById(R.id.main_listview_close);
        AppTestSupport.waitUntil(() -> closed.getAdapter() != null && closed.getAdapter().getCount() > 0);
        com.melmerix.tank.model.Player top = (com.melmerix.tank.model.Player) closed.getAdapter().getItem(0);
        assertEquals(rig.userName, top.name);
        assertEquals("900000", top.scorePerMon);

        tap(home.findViewById(R.id.main_listview_container_close));
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_listview_container_open).getVisibility());
        ListView open = home.findViewById(R.id.main_listview_open);
        // populateItems creates the row views, which performItemClick needs.
        shadowOf(open).populateItems();
        HomeRig.advance(700);
        // The row at position 1 opens a rank dialog for the signed-in user with the same 900000
        // score.
        shadowOf(open).performItemClick(1);
        Dialog rank = ShadowDialog.getLatestDialog();
        assertEquals(rig.userName, ((TextView) rank.findViewById(R.id.dialog_rank_list_username)).getText().toString());
        assertEquals("900000", ((TextView) rank.findViewById(R.id.dialog_rank_list)).getText().toString());

        tap(home.findViewById(R.id.main_radiobtn_distance));
        // Switching to the distance tab refills the open list with more than one row.
        assertTrue(((ListView) home.findViewById(R.id.main_listview_open)).getAdapter().getCount() > 1);
    }

    @Test
    public void dailySignInRewardIsClaimedOnce() throws Exception {
        rig.signIn(1000, 0);
        MainActivity home = home();
        Dialog sign = dialog(com.melmerix.tank.dialog.LockableDialog.class);
        View day1 = ((ViewGroup) sign.findViewById(com.melmerix.tank.data.GameResources.regardIncludeIds[0]))
                .findViewById(R.id.login_regard_getbtn);
        assertEquals(View.VISIBLE, day1.getVisibility());
        // Day 1's reward is 100 gold: the backend goes from 1000 to 1100. The page shows "1,100"
        // only after the reward dialog is confirmed.
        tap(day1);
        RewardDialog reward = dialog(RewardDialog.class);
        assertEquals("+100", ((TextView) reward.findViewById(R.id.reward_num)).getText().toString());
        assertEquals(1100, AppTestSupport.backend().getGold(rig.userName));
        tap(reward.findViewById(R.id.reward_confirm));
        assertEquals("1,100", text(home, R.id.textview_gold));

        // Signed in today: a new home page asks again but offers no claim.
        home();
        HomeRig.advance(1000);
        // A second page built on the same day shows no sign-in dialog within 1000 ms.
        assertNull(HomeRig.shown(com.melmerix.tank.dialog.LockableDialog.class));
    }

    @Test
    public void aRefusedClaimCanBeTriedAgain() throws Exception {
        rig.signIn(1000, 0);
        home();
        Dialog sign = dialog(com.melmerix.tank.dialog.LockableDialog.class);
        View day1 = ((ViewGroup) sign.findViewById(com.melmerix.tank.data.GameResources.regardIncludeIds[0]))
                .findViewById(R.id.login_regard_getbtn);
        // claimed meanwhile on another phone: the server refuses this claim
        AppTestSupport.call(cb -> com.melmerix.tank.net.ApiClient.getDefaultInstance().updateSignInfo("{}", cb));
        tap(day1);
        // The loading toast closes once the refused answer has been handled.
        HomeRig.waitReal(() -> HomeRig.shown(com.melmerix.tank.dialog.LoadingToastDialog.class) == null);
        // a new try is sent (checked before its answer is taken in)
        HomeRig.advance(700);
        // performClick is called directly here, not through tap, so no idle runs before the
        // loading toast is checked.
        day1.performClick();
        assertNotNull(HomeRig.shown(com.melmerix.tank.dialog.LoadingToastDialog.class));
        HomeRig.waitReal(() -> HomeRig.shown(com.melmerix.tank.dialog.LoadingToastDialog.class) == null);
    }

    @Test
    public void promoButtonsOpenImageAndShareablePage() throws Exception {
        // Port 0 lets the system pick a free loopback port. Every path gets the same PNG, so the
        // button image, the page picture and the icon all load.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", ex -> {
            byte[] png = png();
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
            rig.signIn(100, 0);
            // wxInstalled is set so that the share popup offers the WeChat targets.
            rig.app.wxInstalled = true;
            AppTestSupport.backend().addHomeButton(new JSONObject()
                    .put("button_image", base + "button.png").put("button_text", "GO")
                    .put("button_frame", new JSONObject().put("left", "10").put("top", "20").put("width", "120").put("height", "60"))
                    .put("page_url", base + "page.html").put("page_pic", base + "pic.png")
                    .put("share_info", new JSONObject().put("title", "Event").put("desc", "Come").put("share_icon", base + "icon.png")
                            .put("share_url", base + "share.html").toString()));
            MainActivity home = home();
            // The Wi-Fi broadcast is sent after the page opens. The container is then polled until
            // it holds two children.
            HomeRig.wifiOn("Arena");
            ViewGroup buttons = home.findViewById(R.id.huodong);
            AppTestSupport.waitUntil(() -> buttons.getChildCount() == 2);
            // The page_pic image dialog appears on its own, before any button is tapped.
            dialog(HuodongImageDialog.class);

            tap(buttons.getChildAt(0));
            ShareWebDialog page = dialog(ShareWebDialog.class);
            // The share button is tapped only after the page has built its share request, which is
            // read by reflection.
            AppTestSupport.waitUntil(() -> field(page, "shareRequest") != null);
            tap(page.findViewById(R.id.webview_share));
            PopupWindow popup = (PopupWindow) field(page, "sharePopup");
            tap(popup.getContentView().findViewById(R.id.share_wx_session));
            // The last recorded WeChat request is the one the session button sent. Its scene, URL
            // and title come from share_info.
            SendMessageToWX.Req sent = (SendMessageToWX.Req) WXApiStandIn.sentRequests().get(WXApiStandIn.sentRequests().size() - 1);
            assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
            assertEquals(base + "share.html", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
            assertEquals("Event", sent.message.title);
        } finally {
            // A delay of 0 stops the image server at once.
            images.stop(0);
            // The backend outlives this test: its promo list is emptied again.
            ((java.util.List<?>) field(AppTestSupport.backend(), "homeButtons")).clear();
        }
    }

    private static byte[] png() {
        // The result is a 4x4 ARGB bitmap encoded as PNG. PNG is lossless, so the quality value of
        // 100 has no effect.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself. A field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void announcementNavigationAndQuitConfirm() throws Exception {
        rig.signIn(100, 0);
        // The flag and the cached text are stored before the page opens, so the page shows the
        // announcement dialog with "New season".
        AccountStore.saveBoolean("has_new_announcement", true);
        AccountStore.savePlain("webcache_announcement", "New season");
        MainActivity home = home();
        VersionUpgradeDialog notice = dialog(VersionUpgradeDialog.class);
        assertEquals("New season", ((TextView) notice.findViewById(R.id.pop_window_content)).getText().toString());
        tap(notice.findViewById(R.id.pop_window_cancel));
        // Dismissing the announcement shows the help tips.
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_help_tips).getVisibility());

        assertEquals(MyTeamActivity.class.getName(), follow(R.id.home_myteam));
        assertEquals(MyInfoActivity.class.getName(), follow(R.id.myinfo_head));
        assertEquals(SettingActivity.class.getName(), follow(R.id.main_setting_container));
        assertEquals(HelperActivity.class.getName(), follow(R.id.main_help_container));
        // The gold counter opens the shop with type 1, and the coin counter opens it with type 0.
        Intent shop = HomeRig.tapAndFollow(home, home.findViewById(R.id.textview_gold));
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("type", -1));
        assertEquals(0, HomeRig.tapAndFollow(home, home.findViewById(R.id.textview_coin)).getIntExtra("type", -1));
        tap(home.findViewById(R.id.myinfo_equip_container));
        dialog(BadgeListDialog.class);

        // Back shows a quit confirmation. Cancelling it leaves the activity running.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ConfirmDialog quit = dialog(ConfirmDialog.class);
        tap(quit.findViewById(R.id.dialog_cancel));
        assertFalse(home.isFinishing());
    }
}
