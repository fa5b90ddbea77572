/*
 * Robolectric tests of rules shared across pages: the tank level, stat and slot arithmetic in
 * TankStats, the daily sign-in dialog, the gold gate before a purchase, the click debouncer, and
 * which page receives service callbacks. Some tests call the static helpers directly. Others open
 * MainActivity through HomeRig and feed canned server replies to its signCallback. storeTank saves
 * a single type-1 tank into AccountStore so the stat and slot helpers have equipment to read.
 */
package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melmerix.tank.R;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.LockableDialog;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.ShopCoinGate;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.view.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    private final HomeRig rig = new HomeRig();

    /**
     * Saves one tank whose equipment field is a JSON array of three strings: the given attack
     * string followed by two empty strings.
     */
    private static void storeTank(String attack) throws Exception {
        AccountStore.saveTankInfo(new JSONArray().put(new JSONObject().put("tank_type", "1").put("tank_name", "Leo")
                .put("status", "1").put("tank_score", "0")
                .put("tank_equipment", new JSONArray().put(attack).put("").put("").toString())).toString());
    }

    @Test
    public void tankLevelsAttributesAndSlotsAsTheGarageShowsThem() throws Exception {
        // Score to level: 0 and 599 give 1, 600 starts level 2, 63100 reaches the cap of 50, and
        // 99999 stays at 50. A non-numeric score falls back to 1.
        assertEquals(1, TankStats.getTankLevelByScore("0"));
        assertEquals(1, TankStats.getTankLevelByScore("599"));
        assertEquals(2, TankStats.getTankLevelByScore("600"));
        assertEquals(50, TankStats.getTankLevelByScore("63100"));
        assertEquals(50, TankStats.getTankLevelByScore("99999"));
        assertEquals(1, TankStats.getTankLevelByScore("x"));

        storeTank("11");
        // Type 1 carries attack ids 1-7 and 9 (values 1,2,1,2,1,2,1,2): 220 + 10 * (1 + 2) of 220 + 10 * 12.
        assertEquals("250,340", TankStats.getTankStats("1", null).substring(0, 7));
        // The replace turns every 0 into 1, so this checks only that nine bits come back.
        assertEquals("111111111", TankStats.getEquipmentBits(1, 2).replace('0', '1'));
        // With attack string 11 the slots read 1,5,1. Adding a third 1 raises both outer values to
        // 2, while 1011 raises only the first.
        assertEquals("1,5,1", TankStats.getEquipmentSlots(0, "1"));
        storeTank("111");
        assertEquals("2,5,2", TankStats.getEquipmentSlots(0, "1"));
        storeTank("1011");
        assertEquals("2,5,1", TankStats.getEquipmentSlots(0, "1"));
        // 12500 comes back with a thousands separator.
        assertEquals("12,500", TankStats.formatGold("12500"));
    }

    @Test
    public void signInDialogRules() throws Exception {
        rig.signIn(100, 0);
        MainActivity home = HomeRig.open(MainActivity.class, new Intent());
        // Opening home raises a sign-in dialog at once. It is dismissed so the checks below see
        // only dialogs raised by the canned replies.
        LockableDialog first = HomeRig.dialog(LockableDialog.class);
        first.dismiss();

        // Format for one day's entry: status, reward type and amount.
        String day = "{\"status\":\"%s\",\"type\":\"%s\",\"value\":\"%s\"}";
        // This reply has days with status 2 and 0 only, and no dialog is expected for it.
        home.signCallback.onSuccess("{\"code\":true,\"data\":[" + String.format(day, "2", "user_gold", "100") + ","
                + String.format(day, "0", "user_gold", "200") + "]}");
        HomeRig.advance(100);
        assertNull(HomeRig.shown(LockableDialog.class));

        home.signCallback.onSuccess("{\"code\":true,\"data\":[" + String.format(day, "2", "user_gold", "100") + ","
                + String.format(day, "1", "user_coin", "10") + "," + String.format(day, "0", "user_gold", "300") + "]}");
        // Adding a day with status 1 raises the dialog. Day one (status 2) shows the taken mark.
        // Day two (status 1) shows the claim button, its amount 10 and the diamond picture for
        // user_coin.
        LockableDialog sign = HomeRig.dialog(LockableDialog.class);
        View slot1 = sign.findViewById(com.melmerix.tank.data.GameResources.regardIncludeIds[0]);
        View slot2 = sign.findViewById(com.melmerix.tank.data.GameResources.regardIncludeIds[1]);
        assertEquals(View.VISIBLE, slot1.findViewById(R.id.login_regard_hasget).getVisibility());
        assertEquals(View.VISIBLE, slot2.findViewById(R.id.login_regard_getbtn).getVisibility());
        assertEquals("10", ((TextView) slot2.findViewById(R.id.login_regard_number)).getText().toString());
        assertEquals(R.drawable.login_regard_diamond, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) slot2.findViewById(R.id.login_regard_pic_coin)).getDrawable()).getCreatedFromResId());

        // A send_data_error body is expected to show the login-timeout popup instead of the sign
        // dialog.
        home.signCallback.onSuccess("send_data_error");
        BluePopWindow timeout = HomeRig.dialog(BluePopWindow.class);
        assertEquals(home.getString(R.string.Encode_loginTimeOut),
                ((TextView) timeout.findViewById(R.id.pop_window_textview)).getText().toString());
    }

    @Test
    public void goldGateBuysOnlyWithEnoughGold() throws Exception {
        // With 500 gold, prices 499 and 500 both call onInsufficient (recorded as buy) and show no
        // dialog, so a price equal to the gold still buys. Price 501 calls onEnough (recorded as
        // short) and shows a ConfirmDialog.
        rig.signIn(500, 0);
        MainActivity home = HomeRig.open(MainActivity.class, new Intent());
        final List<String> calls = new ArrayList<>();
        ShopCoinGate.CoinCheckCallback record = new ShopCoinGate.CoinCheckCallback() {
            @Override
            public void onInsufficient() {
                calls.add("buy");
            }

            @Override
            public void onEnough() {
                calls.add("short");
            }
        };
        ShopCoinGate.checkCoinsThen("499", home, null, record);
        ShopCoinGate.checkCoinsThen("500", home, null, record);
        assertEquals("[buy, buy]", calls.toString());
        assertNull(HomeRig.shown(ConfirmDialog.class));
        ShopCoinGate.checkCoinsThen("501", home, null, record);
        assertEquals("[buy, buy, short]", calls.toString());
        assertNotNull(HomeRig.shown(ConfirmDialog.class));
    }

    @Test
    public void singleClickDropsAQuickSecondTap() {
        // A one-element array lets the anonymous listener change the count.
        final int[] clicks = {0};
        SingleClickListener listener = new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                clicks[0]++;
            }
        };
        // Taps at 0, 300 and 600 ms: the 300 ms tap is dropped, and the 600 ms tap counts. The
        // guard is therefore measured from the last accepted tap, not from the dropped one.
        listener.onClick(null);
        HomeRig.advance(300);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
        HomeRig.advance(300);
        listener.onClick(null);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void serviceCallbacksReachTheResumedPage() throws Exception {
        rig.signIn(100, 0);
        rig.linkTank();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // The page being set up becomes the service callback. Building MyTeamActivity while home
        // is paused hands the callback to the team page.
        assertSame(home.get(), rig.service.getCallback());
        home.pause();
        ActivityController<MyTeamActivity> team = Robolectric.buildActivity(MyTeamActivity.class, new Intent()).setup();
        assertSame(team.get(), rig.service.getCallback());
        // Posting message 151 on the shared main handler while the team page holds the callback
        // shows no BluePopWindow.
        BaseActivity.mainHandler.sendMessage(Message.obtain(null, 151));
        HomeRig.advance(100);
        assertNull(HomeRig.shown(BluePopWindow.class));

        team.pause();
        // Resuming home takes the callback back. The same message then shows the disconnected-tank
        // text on home.
        home.resume();
        assertSame(home.get(), rig.service.getCallback());
        BaseActivity.mainHandler.sendMessage(Message.obtain(null, 151));
        assertEquals(home.get().getString(R.string.Play_disconnectedYourTank), ((TextView) HomeRig.dialog(BluePopWindow.class)
                .findViewById(R.id.pop_window_textview)).getText().toString());
    }
}
