/*
 * Drives the tank link end to end through the app's pages: each test signs in or creates an
 * account on the backend rig, opens a page, lets one or more TankHost devices advertise, then taps
 * buttons and waits on dialogs, started intents and the bytes each tank received. A TankLinkRig
 * built fresh before every test and closed after it holds the app, the backend and the clock, so
 * no state carries between tests except what a test writes itself. The helpers below build
 * expected motor frames and the expected SN write, find dialogs and walk the launcher to the
 * forgotten-password page.
 */
package com.melmerix.tank.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmerix.tank.R;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.ControlSettingsDialog;
import com.melmerix.tank.dialog.HardwareRepairDialog;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.dialog.LoginDialog;
import com.melmerix.tank.dialog.RewardDialog;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.stubs.ble.TankHost;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonArrayUtil;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tank over BLE: from the page the user starts each from,
 * with the real TankService bound and the TankHost stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class TankLinkJobsTest {
    /**
     * Address of the tank each search test expects to be linked or repaired.
     */
    private static final String TANK = "5A:4B:00:00:01:01";
    /**
     * Advertised at -80 in the search tests, where it must lose to TANK; reused as the second
     * blank tank in the two-repair test.
     */
    private static final String FAR_TANK = "5A:4B:00:00:01:02";
    /**
     * Second, already activated tank whose link lets a repair reach the backend when no SN is
     * stored locally.
     */
    private static final String HELPER = "5A:4B:00:00:01:03";

    /**
     * Shared by the tests and their helpers; replaced in setUp, so each test starts from a new
     * rig.
     */
    private TankLinkRig rig;

    @Before
    public void setUp() {
        // A new rig per test keeps accounts, stored values and files from one test out of the
        // next.
        rig = new TankLinkRig();
    }

    @After
    public void tearDown() {
        // Closing the rig after each test releases what the rig set up for it, even when an
        // assertion failed.
        rig.close();
    }

    /** The nearest Melmerix-Armor is linked, its roll code read and the owned tank goes on to practice-or-battle. */
    @Test
    public void searchLinksNearestTankAndOpensPracticeOrBattle() throws Exception {
        rig.signIn("01112233");
        // The page is opened before the tanks advertise, so its scan is already running when they
        // appear.
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        TankHost far = new TankHost(FAR_TANK, "Melmerix-Armor", -80, new byte[] {0x12, 0, 0});
        TankHost tank = new TankHost(TANK);
        far.advertise();
        tank.advertise();

        Intent next = TankLinkRig.started(search, SelectPlayActivity.class);
        assertEquals(TANK, next.getStringExtra("address"));
        assertTrue(search.isFinishing());
        // The weaker tank was never written to, so the search did not open a link to it at all.
        assertTrue(far.writes.isEmpty());
        assertTrue(TankLinkRig.written(tank), TankLinkRig.written(tank).contains("cc0800ee"));
        assertEquals(0x1f, tank.lifeMask);
        assertEquals(1, rig.app.connectionState);
        assertEquals(TANK, rig.app.tankAddress);
        // SN_MAC holds one JSON object keyed by tank address; the linked tank's entry carries the
        // signed-in SN and canUpdate false.
        JSONObject sn = new JSONObject(AccountStore.getPlain("SN_MAC")).getJSONObject(TANK);
        assertEquals("01112233", sn.getString("sn"));
        assertFalse(sn.getBoolean("canUpdate"));
    }

    /** With no tank in range the search ends in the not-found dialog, whose button leaves the page. */
    @Test
    public void noTankInRangeShowsNotFound() throws Exception {
        rig.signIn("01112233");
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        new TankHost(FAR_TANK, "Melmerix-Armor", -80, new byte[] {0x12, 0, 0}).advertise();
        // With each frame taking a second of clock, the 15 s advance runs the search until it
        // gives up and shows the not-found dialog.
        ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1));
        TankLinkRig.advance(15000);
        ConfirmDialog notFound = TankLinkRig.dialog(ConfirmDialog.class);
        assertEquals(search.getString(R.string.SearchTank_searchNotank),
                ((TextView) notFound.findViewById(R.id.common_dialog_text_content)).getText().toString());
        notFound.findViewById(R.id.dialog_conform).performClick();
        assertTrue(search.isFinishing());
        // No tank was linked, so the app's stored address stays the empty string.
        assertEquals("", rig.app.tankAddress);
    }

    /** A tank reporting roll code 0 is repaired with the SN this phone stored for it, then links as usual. */
    @Test
    public void unactivatedTankIsRepairedWithTheStoredSn() throws Exception {
        rig.signIn("01445566");
        // Stores the SN the repair must use, keyed by the blank tank's address, before the page
        // opens.
        AccountStore.savePlain("SN_MAC", new JSONObject().put(TANK, new JSONObject().put("sn", "01445566")
                .put("address", TANK).put("canUpdate", false)).toString());
        TankHost tank = blankTank(TANK);
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        tank.advertise();
        HardwareRepairDialog repair = repairAsked(tank);
        // Read only after repairAsked, because the id exists once the tank has been asked for it.
        byte[] id = tank.tankId();

        repair.findViewById(R.id.hardware_repair_ok).performClick();
        TankLinkRig.await(() -> tank.sn != null);
        // The expected write is rebuilt from the same id and SN with encryptedSn, so any change in
        // the scrambling shows here.
        assertArrayEquals(encryptedSn(id, HexUtil.fromHex("01445566")), tank.sn);
        assertEquals(search.getString(R.string.SearchTank_ware_repair_success), desc(repair));

        // the repaired tank answers with its SN as roll code: the search links it again
        TankLinkRig.advance(700);
        repair.findViewById(R.id.hardware_repair_ok).performClick();
        assertFalse(repair.isShowing());
        assertEquals(TANK, TankLinkRig.started(search, SelectPlayActivity.class).getStringExtra("address"));
    }

    /** With no SN stored for it, a second (activated) tank gets the SN from the backend. */
    @Test
    public void unactivatedTankIsRepairedWithAnSnFromTheBackendThroughASecondTank() throws Exception {
        rig.signIn("01112233");
        // Maps the blank tank's roll code, 00445566 as set by blankTank, to the serial the repair
        // must write.
        rig.backend.setTankSerial("00445566", "01445566");
        AccountStore.savePlain("SN_MAC", new JSONObject().put(HELPER, new JSONObject().put("sn", "01112233")
                .put("address", HELPER).put("canUpdate", false)).toString());
        TankHost tank = blankTank(TANK);
        TankHost helper = new TankHost(HELPER);
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        tank.advertise();
        HardwareRepairDialog repair = repairAsked(tank);
        TankLinkRig.silence(tank);
        byte[] id = tank.tankId();

        repair.findViewById(R.id.hardware_repair_ok).performClick();
        // With no SN stored for TANK, the dialog switches to its second-tank view before the
        // helper advertises.
        assertEquals(View.VISIBLE, repair.findViewById(R.id.hardware_repair_doublezega_con).getVisibility());
        helper.advertise();
        TankLinkRig.await(() -> tank.sn != null);
        assertArrayEquals(encryptedSn(id, HexUtil.fromHex("01445566")), tank.sn);
        // The helper only relays the SN; it is never written one itself.
        assertEquals(null, helper.sn);
        assertEquals(search.getString(R.string.SearchTank_ware_repair_success), desc(repair));
    }

    /** After one tank's repair the next search finds a second unactivated tank: it gets a repair of its own. */
    @Test
    public void aSecondUnactivatedTankIsRepairedAfterTheFirst() throws Exception {
        rig.signIn("01445566");
        // Two stored entries, so each blank tank is repaired with its own SN and not the first
        // one's.
        AccountStore.savePlain("SN_MAC", new JSONObject()
                .put(TANK, new JSONObject().put("sn", "01445566").put("address", TANK).put("canUpdate", false))
                .put(FAR_TANK, new JSONObject().put("sn", "01778899").put("address", FAR_TANK).put("canUpdate", false)).toString());
        TankHost tank = blankTank(TANK);
        rig.open(ConnectingCarActivity.class);
        tank.advertise();
        HardwareRepairDialog repair = repairAsked(tank);
        repair.findViewById(R.id.hardware_repair_ok).performClick();
        TankLinkRig.await(() -> tank.sn != null);
        TankLinkRig.silence(tank);

        TankHost second = blankTank(FAR_TANK);
        second.advertise();
        // Without the wait the second tap on the first dialog would not register.
        TankLinkRig.advance(700);
        repair.findViewById(R.id.hardware_repair_ok).performClick();
        HardwareRepairDialog again = repairAsked(second);
        byte[] id = second.tankId();
        again.findViewById(R.id.hardware_repair_ok).performClick();
        TankLinkRig.await(() -> second.sn != null);
        assertArrayEquals(encryptedSn(id, HexUtil.fromHex("01778899")), second.sn);
    }

    /** A stored SN the tank can't take (not 4 bytes) is not written, and the dialog does not say it was repaired. */
    @Test
    public void anSnThatIsNotWrittenIsNotShownAsARepair() throws Exception {
        rig.signIn("01445566");
        // Six hex digits give three bytes, one short of the four the tank takes.
        AccountStore.savePlain("SN_MAC", new JSONObject().put(TANK, new JSONObject().put("sn", "014455")
                .put("address", TANK).put("canUpdate", false)).toString());
        TankHost tank = blankTank(TANK);
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        tank.advertise();
        HardwareRepairDialog repair = repairAsked(tank);
        repair.findViewById(R.id.hardware_repair_ok).performClick();
        TankLinkRig.advance(700);
        assertEquals(null, tank.sn);
        // The dialog must show something other than the success text, since no SN was written.
        assertFalse(search.getString(R.string.SearchTank_ware_repair_success).equals(desc(repair)));
    }

    /** Neither a stored SN nor one reachable through the second tank: the official-account hint, then the page closes. */
    @Test
    public void repairWithoutAnySnOnlyShowsTheHint() throws Exception {
        rig.signIn("01112233");
        // Nothing is saved under SN_MAC here, so the repair has no local SN for either tank.
        TankHost tank = blankTank(TANK);
        TankHost helper = new TankHost(HELPER);
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        tank.advertise();
        HardwareRepairDialog repair = repairAsked(tank);
        TankLinkRig.silence(tank);
        repair.findViewById(R.id.hardware_repair_ok).performClick();
        helper.advertise();
        // Waits until the dialog shows the network-failed hint, which the repair reaches without
        // writing an SN.
        TankLinkRig.await(() -> search.getString(R.string.SearchTank_ware_get_network_failed).equals(desc(repair)));
        assertEquals(null, tank.sn);
        TankLinkRig.advance(700);
        repair.findViewById(R.id.hardware_repair_ok).performClick();
        assertFalse(repair.isShowing());
        assertTrue(search.isFinishing());
    }

    /** In play, back then settings: the test-drive button drives the tank out and back; a moved speed bar is saved. */
    @Test
    public void controlSettingsTestDriveAndSavedSettings() throws Exception {
        rig.signIn("01112233");
        TankHost tank = new TankHost(TANK);
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        tank.advertise();
        // Opens the practice-or-battle page with the intent the search started, as Android would.
        SelectPlayActivity select = rig.open(SelectPlayActivity.class, TankLinkRig.started(search, SelectPlayActivity.class));
        TankLinkRig.advance(700);
        select.findViewById(R.id.select_play_practice).performClick();
        TankOperation play = rig.open(TankOperation.class, TankLinkRig.started(select, TankOperation.class));
        // The settings dialog is opened only once the game state reads play.
        TankLinkRig.await(() -> rig.app.gameStatus == GameStatus.GAME_STATUS_PLAY);

        ControlSettingsDialog settings = openSettings(play);
        // Write count before the test drive; only frames written after it are compared.
        int mark = tank.writes.size();
        int speed = rig.app.getPlayer().valueSpeed;
        settings.findViewById(R.id.btn_control_speed).performClick();
        // A final copy for the lambda, since mark is reassigned below.
        int start = mark;
        // Each frame from move is 13 characters, so 52 means four motor frames have arrived.
        TankLinkRig.await(() -> movesSince(tank, start).length() >= 4 * 13);
        // Expected drive: forward at the player's speed, stop, back at the same speed, stop; e.g.
        // speed 40 gives cc01028c8cee then cc01026464ee.
        assertEquals(move(speed, speed) + move(0, 0) + move(-speed, -speed) + move(0, 0), movesSince(tank, mark));

        // the speed bar one step down (37) is trim +1: saved on close, shown again and used by the next drive
        drag(settings.findViewById(R.id.seek_control_speed), 37);
        settings.findViewById(R.id.select_head_cancel_btn).performClick();
        assertFalse(settings.isShowing());
        // The trim is stored under control_info followed by the player's uuid, so each player
        // keeps their own settings.
        assertEquals(1, new JSONObject(AccountStore.getPlain("control_info" + rig.app.getPlayer().uuid)).getInt("control_speed"));
        TankLinkRig.advance(700);
        ControlSettingsDialog again = openSettings(play);
        assertEquals(37, ((SeekBar) again.findViewById(R.id.seek_control_speed)).getProgress());
        mark = tank.writes.size();
        again.findViewById(R.id.btn_control_speed).performClick();
        int next = mark;
        TankLinkRig.await(() -> !movesSince(tank, next).isEmpty());
        // Only the first frame is checked: the trim raises the left track by one while the right
        // stays at speed.
        assertEquals(move(speed + 1, speed), movesSince(tank, mark).substring(0, 13));
    }

    private static ControlSettingsDialog openSettings(TankOperation play) {
        // The back key in play brings up the pop window whose setting button opens the control
        // settings.
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TankLinkRig.dialog(BluePopWindow.class).findViewById(R.id.pop_window_setting).performClick();
        return TankLinkRig.dialog(ControlSettingsDialog.class);
    }

    /** Drags the bar's thumb to the given progress (0..100) as a finger does. */
    private static void drag(SeekBar bar, int progress) {
        // Maps 0..100 to a position inside the padding; e.g. width 300 with 10 px padding each
        // side and 37 gives 10 + 280 * 0.37 = 113.6.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        float y = bar.getHeight() / 2f;
        // Down, move and up at the same point make the bar treat it as a drag ending at that
        // progress.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            // Returns the event to Android's pool once dispatched.
            event.recycle();
        }
    }

    private static String move(int left, int right) {
        // Each track value is offset by 100 so -100..100 fits one unsigned byte; e.g. move(-40,
        // -40) gives cc01023c3cee with a trailing space.
        return String.format("cc0102%02x%02xee ", left + 100, right + 100);
    }

    /** The motor frames (cc01..) written to the tank after the first mark writes. */
    private static String movesSince(TankHost tank, int mark) {
        StringBuilder moves = new StringBuilder();
        // Locks the list while reading it, since the link may append writes during the copy.
        synchronized (tank.writes) {
            for (byte[] chunk : tank.writes.subList(mark, tank.writes.size())) {
                // Lowercased so the prefix check and the comparison with move's lowercase format
                // hold whatever case toHex returns.
                String hex = HexUtil.toHex(chunk).toLowerCase();
                if (hex.startsWith("cc01")) {
                    moves.append(hex).append(' ');
                }
            }
        }
        return moves.toString();
    }

    private static TankHost blankTank(String address) {
        TankHost tank = new TankHost(address);
        // First byte 0 makes the roll code read as zero, which sends the search to the repair
        // dialog; the rest, hex 00445566, matches the backend mapping used above.
        tank.rollCode = new byte[] {0, 0x44, 0x55, 0x66};
        return tank;
    }

    /** The repair dialog the page shows for a tank reporting roll code 0, once the tank was asked for its id. */
    private static HardwareRepairDialog repairAsked(TankHost tank) {
        // Looks up the dialog first, then waits for the id request before the tank's id can be
        // read.
        HardwareRepairDialog repair = TankLinkRig.dialog(HardwareRepairDialog.class);
        TankLinkRig.await(() -> TankLinkRig.written(tank).contains("cc0b00ee"));
        // Gives the tank's answer time to reach the dialog before a test taps it.
        TankLinkRig.advance(200);
        return repair;
    }

    private static String desc(HardwareRepairDialog repair) {
        return ((TextView) repair.findViewById(R.id.hardware_repair_desc)).getText().toString();
    }

    /** The SN write as the tank checks it: id bytes bit-reversed, then id ^ SN and both CRCs bit-reversed. */
    private static byte[] encryptedSn(byte[] id, byte[] sn) {
        // Each of the twelve id bytes is bit-reversed; e.g. 0x01 becomes 0x80 and 0x0F becomes
        // 0xF0.
        byte[] scrambled = new byte[12];
        for (int i = 0; i < 12; i++) {
            scrambled[i] = reverse(id[i]);
        }
        // The id CRC covers all twelve reversed bytes, the SN CRC only the four SN bytes.
        int idCrc = HexUtil.crc16(scrambled, 12);
        int snCrc = HexUtil.crc16(sn, 4);
        byte[] out = new byte[8];
        for (int i = 0; i < 4; i++) {
            // Only the first four reversed id bytes mask the SN; the XOR result is reversed again
            // before it is sent.
            out[i] = reverse((byte) (scrambled[i] ^ sn[i]));
        }
        // Both CRCs go high byte first, each byte bit-reversed: SN CRC in bytes 4 and 5, id CRC in
        // bytes 6 and 7.
        out[4] = reverse((byte) (snCrc >> 8));
        out[5] = reverse((byte) snCrc);
        out[6] = reverse((byte) (idCrc >> 8));
        out[7] = reverse((byte) idCrc);
        return out;
    }

    private static byte reverse(byte b) {
        // Masking to 0..255 and reversing all 32 bits puts the byte's bits, in reverse order, in
        // the top eight, which the shift brings down; e.g. 0x01 gives 0x80000000, then 0x80.
        return (byte) (Integer.reverse(b & 0xff) >>> 24);
    }

    /** An unknown tank type goes to the new-tank page, whose name check refuses empty and too long names, then binds it. */
    @Test
    public void newTankIsBoundToTheAccount() throws Exception {
        rig.signIn("01112233");
        TankHost tank = new TankHost(TANK);
        // First byte 3 is a type the account does not own, so the search opens the new-tank page
        // instead of play.
        tank.rollCode = new byte[] {3, 0x77, 0x66, 0x55};
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        tank.advertise();
        Intent next = TankLinkRig.started(search, NewCarActivity.class);
        assertEquals("03776655", next.getStringExtra("tankRollCode"));

        NewCarActivity page = rig.open(NewCarActivity.class, next);
        EditText name = page.findViewById(R.id.addnewcar_input);
        View confirm = page.findViewById(R.id.addnewcar_confirm);
        // Blank after trimming, so the empty-name toast is expected.
        name.setText("   ");
        confirm.performClick();
        assertEquals(page.getString(R.string.PercentView_armorNamecannotBeEmpty), TankLinkRig.toast());
        TankLinkRig.advance(700);
        // Twenty-five characters, over the twelve-character limit the toast names.
        name.setText("abcdefghijklmnopqrstuvwxy");
        confirm.performClick();
        assertEquals(page.getString(R.string.EditName_noMoreThanFourWordInChineseAndNoMoreThanTwelveCharacters), TankLinkRig.toast());
        TankLinkRig.advance(700);
        name.setText("Rex Tank");
        confirm.performClick();

        RewardDialog reward = TankLinkRig.dialog(RewardDialog.class);
        JSONObject bound = tankOfType(rig.backend.userState(rig.userName).getJSONArray("tanks"), "3");
        // Names are stored URL-encoded, so both the backend and the local copy are decoded before
        // comparing.
        assertEquals("Rex Tank", URLDecoder.decode(bound.getString("tank_name"), "UTF-8"));
        assertEquals("1", bound.getString("status"));
        assertEquals("Rex Tank", URLDecoder.decode(tankOfType(new JSONArray(AccountStore.getTankInfo()), "3").getString("tank_name"), "UTF-8"));
        reward.findViewById(R.id.reward_confirm).performClick();
        TankLinkRig.await(page::isFinishing);
        // Closing the reward dialog finishes the page and leaves bind result 1 in the app.
        assertEquals(1, rig.app.bindResult);
    }

    /** User name, then the user's own tank over BLE proves the account, then the new password is set. */
    @Test
    public void forgottenPasswordIsResetWithTheOwnTank() throws Exception {
        // The account is created on the backend only, so the phone stays signed out for the reset.
        String user = owner("01112233");
        TankHost tank = new TankHost(TANK);
        GetPasswordActivity page = forgotPasswordPage();
        prove(page, user, tank);
        // A type 1 tank shows the red home tank picture once it has proved the account.
        assertEquals(R.drawable.home_car_red, shadowOf(((ImageView) page.findViewById(R.id.iv_tank)).getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.config_updata_psw).performClick();
        TankLinkRig.await(() -> page.findViewById(R.id.const_user_psw).getVisibility() == View.VISIBLE);

        type(page, R.id.user_psw_et, "newpass9");
        type(page, R.id.user_psw_et_reg, "newpass8");
        page.findViewById(R.id.config_btn_psw).performClick();
        // Different passwords are refused with a toast, before anything goes to the backend.
        assertEquals(page.getString(R.string.Register_notSame), TankLinkRig.toast());
        type(page, R.id.user_psw_et_reg, "newpass9");
        page.findViewById(R.id.config_btn_psw).performClick();
        assertEquals(LoginActivity.class.getName(), TankLinkRig.started(page, LoginActivity.class).getComponent().getClassName());
        assertEquals("newpass9", rig.backend.userState(user).getString("password"));
        // After the reset the stored user info is cleared, so the launcher asks for a login again.
        assertEquals("", AccountStore.getUserInfo());
    }

    /** Refusals: an unknown user name stops at the first step; a tank of a type the user has not bound proves nothing. */
    @Test
    public void forgottenPasswordRefusesUnknownNamesAndOtherTanks() throws Exception {
        String user = owner("01213243");
        TankHost stranger = new TankHost(TANK);
        // Differs from the owned roll code only in its first byte, so it reads as type 2, which
        // this user has not bound.
        stranger.rollCode = HexUtil.fromHex("02213243");
        GetPasswordActivity page = forgotPasswordPage();
        // A name with an extra letter matches no account, so the page never shows the tank step.
        type(page, R.id.user_name_et, user + "x");
        page.findViewById(R.id.config_btn).performClick();
        TankLinkRig.await(() -> page.getString(R.string.Api_userNameNotExist).equals(loading()));
        assertEquals(View.GONE, page.findViewById(R.id.const_user_tip).getVisibility());

        prove(page, user, stranger);
        page.findViewById(R.id.config_updata_psw).performClick();
        TankLinkRig.await(() -> page.getString(R.string.Api_userNameNotExist).equals(loading()));
        assertEquals(View.GONE, page.findViewById(R.id.const_user_psw).getVisibility());
        // Neither refusal changed the password created by owner.
        assertEquals("secret1", rig.backend.userState(user).getString("password"));
    }

    /**
     * A tank bound on the new-tank page is found by its roll code (the
     * factory's record): its distance is counted, and it proves the account.
     */
    @Test
    public void aTankBoundInTheAppProvesTheAccount() throws Exception {
        rig.signIn("01112233");
        // Backend serial record for the roll code, so the bound tank can later be matched to it.
        rig.backend.setTankSerial("03776655", "03776655");
        rig.open(NewCarActivity.class, new Intent(rig.app, NewCarActivity.class).putExtra("tankRollCode", "03776655"))
                .findViewById(R.id.addnewcar_confirm).performClick();
        TankLinkRig.dialog(RewardDialog.class);
        String[] moved = new String[1];
        // Records a distance of 12 for the tank through the real API client; the test waits for
        // the backend to answer with code true.
        ApiClient.getDefaultInstance().moveTank(JsonArrayUtil.toJsonObject(new String[] {"tank_gid", "03776655", "tank_move", "12"}),
                new ResponseCallback() {
                    @Override public void onSuccess(String result) { moved[0] = result; }
                    @Override public void onError(Object error) { }
                });
        TankLinkRig.await(() -> moved[0] != null && new JSONObject(moved[0]).getBoolean("code"));
        // Same roll code as the tank bound above, so proving the account needs no factory-given
        // tank.
        TankHost tank = new TankHost(TANK);
        tank.rollCode = HexUtil.fromHex("03776655");
        GetPasswordActivity page = forgotPasswordPage();
        prove(page, rig.userName, tank);
        page.findViewById(R.id.config_updata_psw).performClick();
        TankLinkRig.await(() -> page.findViewById(R.id.const_user_psw).getVisibility() == View.VISIBLE);
    }

    /** Names the user on the password page, then lets the tank answer with its id over BLE. */
    private static void prove(GetPasswordActivity page, String user, TankHost tank) {
        type(page, R.id.user_name_et, user);
        page.findViewById(R.id.config_btn).performClick();
        TankLinkRig.await(() -> page.findViewById(R.id.const_user_tip).getVisibility() == View.VISIBLE);
        // The tank advertises only after the tip shows, so the scan starts from this step.
        tank.advertise();
        page.findViewById(R.id.user_tip_button).performClick();
        // Done once the tank was asked for its id and the page hid its progress view.
        TankLinkRig.await(() -> TankLinkRig.written(tank).contains("cc0b00ee")
                && page.findViewById(R.id.tank_progress).getVisibility() == View.GONE);
    }

    /** Types into the field, taking the time a user takes (the page's buttons take one tap per frame). */
    private static void type(Activity page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
        // Lets the page's frames run, since a tap too soon after typing would be missed.
        TankLinkRig.advance(300);
    }

    /** The launcher, signed out: its password login dialog links to the forgotten-password page. */
    private GetPasswordActivity forgotPasswordPage() {
        // Clears the stored account so the launcher opens signed out and offers the login dialog.
        AccountStore.clearAccount();
        LoginActivity login = rig.open(LoginActivity.class,
                rig.app.getPackageManager().getLaunchIntentForPackage(rig.app.getPackageName()));
        login.findViewById(R.id.home_login_custom).performClick();
        TankLinkRig.dialog(LoginDialog.class).findViewById(R.id.login_find_password).performClick();
        return rig.open(GetPasswordActivity.class, TankLinkRig.started(login, GetPasswordActivity.class));
    }

    /** An account (not signed in on this phone) owning a tank of type 1 known by this roll code. */
    private String owner(String rollCodeHex) {
        // A name unique within a run, so accounts from earlier tests on the same backend don't
        // clash.
        String user = "forgot" + System.nanoTime() % 1000000;
        rig.backend.createAccount(user, "secret1", 0, 0);
        // The owned tank is of type 1, named Leo, known by the given roll code.
        rig.backend.giveTank(user, "1", "Leo", rollCodeHex);
        return user;
    }

    /** The message of the loading dialog shown last. */
    private static String loading() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the end so the newest loading dialog wins; returns null when none was
        // shown, which keeps an await waiting.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof LoadingToastDialog) {
                return ((TextView) shown.get(i).findViewById(R.id.toast_textview)).getText().toString();
            }
        }
        return null;
    }

    private static JSONObject tankOfType(JSONArray tanks, String type) throws Exception {
        for (int i = 0; i < tanks.length(); i++) {
            // Returns the first tank of the type; the failure names the type and the whole array
            // to ease debugging.
            if (type.equals(tanks.getJSONObject(i).getString("tank_type"))) {
                return tanks.getJSONObject(i);
            }
        }
        throw new AssertionError("no tank of type " + type + " in " + tanks);
    }
}
