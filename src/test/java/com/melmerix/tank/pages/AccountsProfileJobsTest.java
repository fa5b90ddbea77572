/*
 * Robolectric tests for the signed-in account pages: MyInfoActivity's stats, badge and rank
 * dialogs, head and password changes, QQ binding, account switching, and the coin-for-gold
 * exchange in ShopActivity. Every test starts from openProfile, which creates a user with the
 * given gold and coins, signs in, writes a fixed game history and a monthly best into
 * AccountStore, reloads the session and opens the profile page. The tests then tap or touch views,
 * read the dialogs AccountRig finds, and compare the page with the stored session and with the
 * backend's record for the user held in name. Views that respond to raw touches are driven with
 * the touch helper.
 */
package com.melmerix.tank.pages;

import static com.melmerix.tank.pages.AccountRig.message;
import static com.melmerix.tank.pages.AccountRig.nextStarted;
import static com.melmerix.tank.pages.AccountRig.tap;
import static com.melmerix.tank.pages.AccountRig.toast;
import static com.melmerix.tank.pages.AccountRig.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melmerix.tank.R;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.dialog.BadgeListDialog;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.dialog.MilitaryDialog;
import com.melmerix.tank.dialog.OtherLoginDialog;
import com.melmerix.tank.dialog.RewardDialog;
import com.melmerix.tank.dialog.SelectHeadDialog;
import com.melmerix.tank.dialog.UpdataPswDialog;
import com.melmerix.tank.model.Badget;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.view.HorizontalListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the profile page (MyInfoActivity) and the shop: stats, badges, head, password, bind, log out, gold. */
@RunWith(RobolectricTestRunner.class)
public class AccountsProfileJobsTest {
    private AccountRig rig;
    /**
     * Set by openProfile to the user it creates; tests use it to read that user's backend record.
     */
    private String name;

    @Before
    public void setUp() throws Exception {
        rig = new AccountRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** A signed-in player with a history: honour 500, eight games, badges, 12 m driven, a monthly best of 77. */
    private MyInfoActivity openProfile(int gold, int coin) throws Exception {
        name = rig.newUser("secret1", gold, coin);
        rig.signIn(name, "secret1");
        // Overwrites the stored session with fixed figures: honour 500, 12 m driven, 8 games, 9
        // kills, 4 deaths, 3 first places and nine badge counts.
        AccountStore.saveUserInfo(new JSONObject(AccountStore.getUserInfo()).put("user_honour", "500").put("tank_distance", "12")
                .put("user_game_info", "{\"dieLife\":\"4\",\"attackLife\":\"9\",\"gameNum\":\"8\",\"firstNum\":\"3\"}")
                .put("user_game_budge", "{\"badgeKill2\":\"2\",\"badgeKill3\":\"1\",\"badgeKillNoDie\":\"0\",\"badgeTop0\":\"0\","
                        + "\"badgeTop1\":\"1\",\"badgeTop2\":\"0\",\"badgeTop3\":\"0\",\"badgePerfect\":\"0\",\"badgeLast\":\"3\"}").toString());
        // Reloads the app's user from the session just rewritten, so the page sees these figures
        // rather than the backend's.
        rig.app.loadUserFromSession();
        // The rank entry holds attack_self as a JSON string inside the JSON, carrying the monthly
        // best score 77.
        AccountStore.saveEncrypted("rank_info", "{\"code\":true,\"info\":{\"attack_self\":\"{\\\"score_month_max\\\":\\\"77\\\"}\"}}");
        return rig.open(MyInfoActivity.class, new Intent());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action) {
        // Both times are now and the event is at (1, 1) with no meta state; it is sent straight to
        // the view, bypassing click handling.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void profileShowsNameIdBalancesLevelStatsDistanceAndBadges() throws Exception {
        MyInfoActivity page = openProfile(12500, 40);
        int id = Integer.parseInt(rig.app.getUserIdString());

        assertEquals(name, text(page, R.id.myinfo_name));
        // The shown ID is derived from the real one; for id 42 it is 42 + 618033 + 2 x 123580 =
        // 865235.
        assertEquals("ID:" + (id + 618033 + (id % 10) * 123580), text(page, R.id.myinfo_userid));
        // Gold is shown with thousands grouped, so 12500 reads "12,500".
        assertEquals("12,500", text(page, R.id.textview_gold));
        assertEquals("40", text(page, R.id.textview_coin));
        assertEquals(rig.text(R.string.LevelView_honorValue) + ":500", text(page, R.id.myinfo_current_honour));
        assertEquals(rig.text(R.string.LevelConfig_2), text(page, R.id.myinfo_level_call));
        // Honour 500 falls in LevelConfig_2, whose next threshold is shown as "/1090".
        assertEquals("/1090", text(page, R.id.myinfo_nextlevel_honour));
        assertEquals("8", text(page, R.id.myinfo_gameNum));
        assertEquals("9", text(page, R.id.myinfo_kill_count));
        assertEquals("4", text(page, R.id.myinfo_bekilledNum));
        assertEquals("3", text(page, R.id.myinfo_kill_number));
        // Three first places in eight games is 37.5 percent, shown as "38%".
        assertEquals("38%", text(page, R.id.myinfo_win_percent));
        assertEquals("12m", text(page, R.id.myinfo_distanceCount));
        // The badge total is the sum of the nine counts: 2 + 1 + 1 + 3 = 7.
        assertEquals("7", text(page, R.id.myinfo_budget_count));
        assertEquals("77", text(page, R.id.myinfo_biggest_score));
        tap(page.findViewById(R.id.myinfo_kill_container));
        // Tapping the kills area shows an explanatory toast.
        assertEquals(rig.text(R.string.MyInfo_killCountTips), toast());
    }

    @Test
    public void badgeListAndMilitaryRanksShowTheUsersCountsAndLevel() throws Exception {
        MyInfoActivity page = openProfile(0, 0);
        View badges = page.findViewById(R.id.myinfo_budget_bg);
        // The badge list opens on a down followed by an up touch.
        touch(badges, MotionEvent.ACTION_DOWN);
        touch(badges, MotionEvent.ACTION_UP);
        BadgeListDialog list = rig.dialog(BadgeListDialog.class);
        ListAdapter grid = ((GridView) list.findViewById(R.id.dialog_gridview)).getAdapter();
        // Counts follow the order of the badge keys written in openProfile, from badgeKill2 to
        // badgeLast.
        int[] counts = {2, 1, 0, 0, 1, 0, 0, 0, 3};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], ((Badget) grid.getItem(i)).getNum());
        }
        // Score 2x10 + 1x30 + 1x150 + 3x50 = 350, in digit pictures.
        int[] digits = {R.id.badge_num1, R.id.badge_num2, R.id.badge_num3};
        for (int i = 0; i < 3; i++) {
            ImageView digit = list.findViewById(digits[i]);
            // Each digit picture is looked up in rankDigitIds by the digit's value, so '3' gives
            // index 3.
            assertEquals(GameResources.rankDigitIds["350".charAt(i) - '0'], shadowOf(digit.getDrawable()).getCreatedFromResId());
        }
        // A three-digit score leaves the fourth digit slot hidden.
        assertEquals(View.GONE, list.findViewById(R.id.badge_num4).getVisibility());
        AccountRig.advance(100);
        // Row 4 is the badgeTop1 badge; touching its picture opens a popup window naming it.
        View row = ((GridView) list.findViewById(R.id.dialog_gridview)).getChildAt(4);
        touch(row.findViewById(R.id.item_media_list_imag), MotionEvent.ACTION_DOWN);
        View detail = shadowOf(rig.app).getLatestPopupWindow().getContentView();
        assertEquals(rig.text(R.string.BadgeConfig_badgeTop1), ((TextView) detail.findViewById(R.id.item_badget_name)).getText().toString());
        tap(list, R.id.dialog_cancel);
        assertFalse(list.isShowing());

        tap(page.findViewById(R.id.myinfo_decoration_container));
        MilitaryDialog ranks = rig.dialog(MilitaryDialog.class);
        HorizontalListView levels = ranks.findViewById(R.id.horizontallistview);
        ListAdapter adapter = levels.getAdapter();
        // Seventeen ranks are listed, and only index 1, the rank matching LevelConfig_2 above,
        // shows its overlay as visible.
        assertEquals(17, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            View level = adapter.getView(i, null, levels);
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, level.findViewById(R.id.horizontallistview_mengban).getVisibility());
        }
    }

    @Test
    public void changeHeadPictureUploadsItAndShowsIt() throws Exception {
        MyInfoActivity page = openProfile(0, 0);
        tap(page.findViewById(R.id.head_imag_big));
        SelectHeadDialog heads = rig.dialog(SelectHeadDialog.class);
        // One next tap from the start picks mypic2.
        tap(heads, R.id.select_headimag_next);
        tap(heads, R.id.select_head_confirm);

        // The upload is asynchronous; once done the app, the backend and the big head image all
        // show picture 2.
        rig.waitUntil(() -> "mypic2".equals(rig.app.getUserPic()));
        assertEquals("mypic2", rig.backend.userState(name).getString("user_pic"));
        assertEquals(R.drawable.mypic_big2, shadowOf(((ImageView) page.findViewById(R.id.head_imag_big)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void changePasswordChecksItsInputsRefusesAWrongOldOneThenSignsOut() throws Exception {
        MyInfoActivity page = openProfile(0, 0);
        tap(page.findViewById(R.id.myinfo_account_updata));
        UpdataPswDialog dialog = rig.dialog(UpdataPswDialog.class);
        // Each row is old password, new password, repeat and expected toast; the checks run empty
        // old password, mismatch, new equal to old, then under six characters.
        String[][] refused = {{"", "secret2", "secret2", rig.text(R.string.Login_passwordCannotBeNil)},
                {"secret1", "secret2", "secret3", rig.text(R.string.Register_notSame)},
                {"secret1", "secret1", "secret1", rig.text(R.string.Password_newAndOldCannotSame)},
                {"secret1", "abc", "abc", rig.text(R.string.Login_passwordLessThan6Characters)}};
        for (String[] input : refused) {
            type(dialog, R.id.user_psw_et, input[0]);
            type(dialog, R.id.user_psw_new, input[1]);
            type(dialog, R.id.user_psw_reg, input[2]);
            tap(dialog, R.id.config_btn_psw);
            assertEquals(input[3], toast());
        }
        type(dialog, R.id.user_psw_et, "wrong1");
        type(dialog, R.id.user_psw_new, "secret2");
        type(dialog, R.id.user_psw_reg, "secret2");
        tap(dialog, R.id.config_btn_psw);
        LoadingToastDialog loading = rig.latest(LoadingToastDialog.class);
        // A wrong old password gets past the local checks but the server refuses it, so the
        // backend password stays secret1.
        rig.waitUntil(() -> message(loading).equals("修改密码失败"));
        assertEquals("secret1", rig.backend.userState(name).getString("password"));

        // Only the old password is retyped; the new fields still hold secret2 from the refused
        // attempt.
        type(dialog, R.id.user_psw_et, "secret1");
        tap(dialog, R.id.config_btn_psw);
        // A successful change signs out, clears the saved account and user info, and starts the
        // login page.
        rig.waitUntil(() -> !rig.app.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertEquals("secret2", rig.backend.userState(name).getString("password"));
        assertEquals("", AccountStore.getEncrypted("default_account"));
        assertEquals("", AccountStore.getUserInfo());
        assertFalse(rig.app.isLoggedIn());
    }

    @Test
    public void switchAccountSignsOutToTheLoginPage() throws Exception {
        MyInfoActivity page = openProfile(0, 0);
        tap(page.findViewById(R.id.myinfo_change_account));
        // Switching needs the confirmation dialog; confirming signs out and finishes the profile
        // page.
        tap(rig.dialog(ConfirmDialog.class), R.id.dialog_conform);

        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertFalse(rig.app.isLoggedIn());
        assertEquals("", AccountStore.getUserInfo());
    }

    @Test
    public void bindQqToThePasswordAccountRefusesAnIdBoundElsewhere() throws Exception {
        String other = rig.newUser("secret1", 0, 0);
        // The other account already holds this QQ openid, so binding it to the profile user must
        // fail and leave its login_type at "1".
        rig.backend.bindThirdParty(other, "qq_openid", "qq-taken");
        System.setProperty("standin.qq.openid", "qq-taken");
        System.setProperty("standin.qq.nickname", "Qiu");
        MyInfoActivity page = openProfile(0, 0);
        tap(page.findViewById(R.id.myinfo_account_bind));
        tap(rig.dialog(OtherLoginDialog.class), R.id.other_login_qq);
        rig.waitUntil(() -> rig.text(R.string.QQBinding_Failed).equals(toast()));
        assertEquals("1", rig.backend.userState(name).getString("login_type"));

        String openId = "qq" + System.nanoTime();
        System.setProperty("standin.qq.openid", openId);
        tap(page.findViewById(R.id.myinfo_account_bind));
        tap(rig.dialog(OtherLoginDialog.class), R.id.other_login_qq);
        // Binding a fresh openid changes the login type from "1" to "13", both in the app and on
        // the backend.
        rig.waitUntil(() -> "13".equals(rig.app.getLoginType()));
        assertEquals("13", rig.backend.userState(name).getString("login_type"));
        assertEquals(rig.text(R.string.have_QQ), text(page, R.id.myinfo_account_bind));
        // Once bound, the bind button shows the QQ label and can no longer be clicked.
        assertFalse(page.findViewById(R.id.myinfo_account_bind).isClickable());
    }

    @Test
    public void exchangeCoinsForGoldAndRefuseWithoutEnoughCoins() throws Exception {
        MyInfoActivity page = openProfile(100, 20);
        tap(page.findViewById(R.id.textview_gold));
        Intent shopIntent = nextStarted(page);
        // Tapping the gold balance opens the shop with type 1.
        assertEquals(1, shopIntent.getIntExtra("type", -1));
        ShopActivity shop = rig.open(ShopActivity.class, shopIntent);
        AccountRig.advance(100);
        ViewGroup packs = shop.findViewById(R.id.exchange_gold_container);

        // The second pack costs more than the user's 20 coins, so a lack-of-diamond dialog appears
        // and the coins stay at 20.
        touch(packs.getChildAt(1).findViewById(R.id.exchange_confirm_container), MotionEvent.ACTION_DOWN);
        ConfirmDialog lack = rig.dialog(ConfirmDialog.class);
        assertEquals(rig.text(R.string.Api_lackOfDiamond), ((TextView) lack.findViewById(R.id.common_dialog_text_content)).getText().toString());
        assertEquals(20, rig.backend.getCoin(name));
        tap(lack, R.id.dialog_cancel);

        // The first pack costs 10 coins for 1000 gold: coins drop from 20 to 10 and gold rises
        // from 100 to 1100, on the backend and in the shop header.
        touch(packs.getChildAt(0).findViewById(R.id.exchange_confirm_container), MotionEvent.ACTION_DOWN);
        RewardDialog reward = rig.dialog(RewardDialog.class);
        assertEquals("+1000", ((TextView) reward.findViewById(R.id.reward_num)).getText().toString());
        assertEquals(10, rig.backend.getCoin(name));
        assertEquals(1100, rig.backend.getGold(name));
        assertEquals("1,100", text(shop, R.id.textview_gold));
        assertEquals("10", text(shop, R.id.textview_coin));
        tap(reward, R.id.reward_confirm);
        assertFalse(reward.isShowing());
    }
}
