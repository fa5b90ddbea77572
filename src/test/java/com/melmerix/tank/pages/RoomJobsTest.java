/*
 * Robolectric tests that drive the app's team-battle flow from end to end. Each test links a tank
 * on the connect screen and picks practice or battle. It then hosts or joins a room, with
 * OtherPhone or PhoneHost playing the second phone. Wi-Fi rooms have UDP broadcasts pointed at a
 * loopback address, and Bluetooth rooms go through the shadowed GATT server. Pages come up only
 * through show, open and back, which keep one current controller and move older pages through
 * pause, stop and destroy. All waiting goes through await, which advances the main looper in steps
 * so that service and peer threads can deliver, and fails after 30 s.
 */
package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.BleMessenger;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.dialog.GameRuleDialog;
import com.melmerix.tank.dialog.UpanSkillSelectDialog;
import com.melmerix.tank.dialog.guide.ChooseModeDialog;
import com.melmerix.tank.model.ServerTeam;
import com.melmerix.tank.net.udp.UdpPeerManager;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.skill.PacketBuilder;
import com.melmerix.tank.stubs.backend.BackendServer;
import com.melmerix.tank.stubs.ble.PhoneHost;
import com.melmerix.tank.stubs.ble.TankHost;
import com.melmerix.tank.stubs.ble.UpanHost;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonEscapeUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Rooms between phones: from the practice-or-battle screen the tank linked
 * through ConnectingCarActivity leads to, on Wi-Fi, with the other phone of the room on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {
    /**
     * Counts setUp calls in this JVM. It feeds user names, peer ids and the last byte of every
     * device address built here, so tests in one run do not collide.
     */
    private static int serial;
    private TankApplication app;
    /**
     * Replaced on each linkTank call. One test switches it off to see the tank-lost dialog.
     */
    private TankHost tank;
    /**
     * Taken from the practice-or-battle page in linkTank. tearDown stops its polling, and one test
     * reads its peers map.
     */
    private TankService service;
    private String userName;
    /**
     * The page on top. show pauses and stops it when a new page comes up, and back destroys it.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Set only by hostRoom, right after the room opens, so back can bring that room up again after
     * a page started from it.
     */
    private ActivityController<? extends Activity> roomController;

    @Before
    public void setUp() throws Exception {
        OtherPhone.reset();
        // frames only as the clock goes on (the tank-connect screen animates without end)
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, a frame runs only when idleFor moves the clock, one every
        // 16 ms.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Set before any page or service is built, so anything that reads this property sees the
        // loopback address.
        System.setProperty("tank.udp.broadcast", "127.0.0.2");
        app = (TankApplication) RuntimeEnvironment.getApplication();
        // Granted up front so that no permission prompt stands between the connect screen and the
        // tank's advertisement.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Wi-Fi is the default. Bluetooth tests switch to mobile before they build any page.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // signed in, as LoginDialog leaves it
        userName = "room" + (++serial) + (System.nanoTime() % 1000);
        BackendServer backend = AppTestSupport.backend();
        backend.createAccount(userName, "secret1", 100, 10);
        backend.giveTank(userName, "1", "Leo", "01112233");
        JSONObject user = backend.userState(userName);
        // Both stores are written before loadUserFromSession reads them back, so the app's player
        // matches the backend account.
        AccountStore.saveUserInfo(user.toString());
        AccountStore.saveTankInfo(user.getJSONArray("tanks").toString());
        app.loadUserFromSession();
        app.setLoggedIn(true);
        // a first sign-in on this phone: no guide seen yet (LoginActivity seeds this)
        AccountStore.savePlain("user_guide", "[\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]");
    }

    @After
    public void tearDown() throws Exception {
        // what a phone ends when the app goes: the service's device scan timer and the room links
        if (service != null) {
            service.stopPolling();
        }
        OtherPhone.reset();
    }

    @Test
    public void choosePracticeOrBattleThenHostOrJoin() throws Exception {
        SelectPlayActivity select = linkTank();
        select.findViewById(R.id.select_play_practice).performClick();
        // getNextStartedActivity removes the intent it returns, so later waits see only later
        // starts.
        Intent practice = shadowOf(select).getNextStartedActivity();
        assertEquals(TankOperation.class.getName(), practice.getComponent().getClassName());
        // Defaulting to true makes this check fail if the extra is missing, not only if it is
        // true.
        assertFalse(practice.getBooleanExtra("isfight", true));
        assertEquals(GameMode.GAME_MODE_SINGLE, app.gameMode);

        idle(700);
        select.findViewById(R.id.select_play_battle).performClick();
        assertEquals(GameMode.GAME_MODE_TEAM, app.gameMode);
        ModeSelect modes = open(select, ModeSelect.class);
        // The guide is the newest dialog because setUp seeded every guide as unseen.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof ChooseModeDialog && guide.isShowing());
        guide.findViewById(R.id.guide_btn_next).performClick();
        assertFalse(guide.isShowing());

        modes.findViewById(R.id.guide_mode_master).performClick();
        // awaitStarted drains started intents until it finds one for TeamSetting, dropping any
        // others in between.
        Intent host = awaitStarted(modes, TeamSetting.class);
        assertEquals("master", host.getStringExtra("mode"));
        assertEquals(app.tankAddress, host.getStringExtra("address"));
        assertTrue(modes.isFinishing());

        // the guide is shown once; joining goes to the room search
        ModeSelect again = show(ModeSelect.class, new Intent(app, ModeSelect.class).putExtra("address", app.tankAddress));
        // The newest dialog is still the first guide object, so the second ModeSelect showed no
        // guide of its own.
        assertEquals(guide, ShadowDialog.getLatestDialog());
        again.findViewById(R.id.guide_mode_slaver).performClick();
        Intent join = awaitStarted(again, TeamBuilding.class);
        assertEquals("slaver", join.getStringExtra("mode"));
        assertEquals(app.tankAddress, join.getStringExtra("address"));
    }

    @Test
    public void hostedWifiRoomIsHeardAndTakesAJoiningPhone() throws Exception {
        TeamSetting room = hostRoom();
        OtherPhone guest = new OtherPhone("77" + serial, "guest", 0);
        // The guest hears rooms through the room page's own service instance.
        guest.listenForRooms(room.tankService);
        await(() -> guest.roomOf(userName) != null);
        // roomOf gives a pair: element 0 is what join takes, and element 1 is a JSON array of the
        // heard packet.
        JSONArray heard = new JSONArray(guest.roomOf(userName)[1]);
        // Element 1 of the packet is the room record, still escaped. It is unescaped before it is
        // parsed as a JSON array.
        JSONArray record = new JSONArray(JsonEscapeUtil.unescapeJsonSeparators(heard.getString(1)));
        assertEquals(21, heard.getInt(0));
        // Over Wi-Fi, index 3 of the record carries levelA. The Bluetooth test checks levelB at
        // the same index.
        assertEquals(AppConfig.levelA, record.getString(3));
        assertEquals("0", record.getString(4));

        guest.join(room.tankService, guest.roomOf(userName)[0]);
        // Waiting for a type 1 packet as well means the guest has the room's settings before the
        // assertions run.
        await(() -> guest.lastPlayerList().length() == 2 && guest.lastPacket(1) != null);
        assertTrue(guest.lastPlayerList().toString().contains("\"" + app.getUserIdString() + "\""));
        ListView list = room.findViewById(R.id.setting_score_ranking_viewpager);
        await(() -> list.getAdapter().getCount() == 2);
        // The waiting view hides once a second player is listed. The leaving test sees it come
        // back when the list drops to one.
        assertEquals(View.GONE, room.findViewById(R.id.host_master_wait).getVisibility());
    }

    @Test
    public void hostSetsModeRulesAndTeamsAndTheGuestGetsThem() throws Exception {
        TeamSetting room = hostRoom();
        OtherPhone guest = joined(room);
        assertEquals(View.VISIBLE, room.findViewById(R.id.game_mode_select).getVisibility());
        // Picking this mode card reaches the guest as gameMode "1" in its settings packet.
        room.findViewById(R.id.rv_game_shengcun).performClick();
        await(() -> "1".equals(setting(guest, "gameMode")));
        room.findViewById(R.id.host_master_btn_time).performClick();
        // One tap on time and one on next gives type "1" and time "5", and the host shows 5 on its
        // kill count.
        room.findViewById(R.id.imag_count_next).performClick();
        await(() -> "1".equals(setting(guest, "type")) && "5".equals(setting(guest, "time")));
        assertEquals("5", ((TextView) room.findViewById(R.id.pksetting_kill_count)).getText().toString());

        room.findViewById(R.id.pksetting_switch).performClick();
        // group reads index 5 of the guest's row. It returns -1 while the row is missing, so the
        // await keeps waiting until the list shows group 2.
        await(() -> "1".equals(setting(guest, "group")) && group(guest, "guest") == 2);
        ListView list = room.findViewById(R.id.setting_score_ranking_viewpager);
        View guestRow = row(list, "guest");
        assertEquals(View.VISIBLE, guestRow.findViewById(R.id.item_pking_group_category).getVisibility());
        // The category button on a guest row moves that player. The guest then sees group 1.
        guestRow.findViewById(R.id.item_pking_group_category).performClick();
        await(() -> group(guest, "guest") == 1);

        // capture the flag: two teams always, and its rules
        idle(700);
        // The page's top back leaves the settings for the mode cards without leaving the room.
        room.findViewById(R.id.include_team_setting_page_top).findViewById(R.id.top_back).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.game_mode_select).getVisibility());
        idle(700);
        room.findViewById(R.id.rv_game_duoqi).performClick();
        // This mode card brings gameMode "2" together with group "1" to the guest.
        await(() -> "2".equals(setting(guest, "gameMode")) && "1".equals(setting(guest, "group")));
        idle(700);
        room.findViewById(R.id.tv_game_rule).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameRuleDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playersReadyUpAndTheHostStartsTheCountdown() throws Exception {
        TeamSetting room = hostRoom();
        OtherPhone guest = joined(room);
        room.findViewById(R.id.rv_game_shengcun).performClick();
        ListView list = room.findViewById(R.id.setting_score_ranking_viewpager);
        // the guest is still setting its skills: start is refused
        idle(700);
        room.findViewById(R.id.pksetting_start).performClick();
        // toastText reads CustomToast's own text view, so the refusal is compared by its resolved
        // string.
        assertEquals(room.getString(R.string.Host_waitingForPlayersToJoin_step_0), toastText());
        guest.player.gameStatus = 1;
        // The guest's player packet now carries gameStatus 1. Once every listed player is ready,
        // the host's cover turns invisible.
        guest.sendToHost(guest.playerPacket());
        await(() -> room.findViewById(R.id.pksetting_mengban).getVisibility() == View.INVISIBLE);

        // the host sets its skills too: not ready meanwhile, ready again when back
        row(list, userName).findViewById(R.id.pksetting_user_skillbtn).performClick();
        // Opening skills drops the host's ready state to 0 in the list the guest gets.
        await(() -> status(guest, userName) == 0);
        SkillShowActivity skills = open(room, SkillShowActivity.class);
        assertTrue(skills.getIntent().getBooleanExtra("isPking", false));
        skills.onBackPressed();
        await(skills::isFinishing);
        // roomController is the hosted room. The skill page is destroyed, and the room is
        // restarted and resumed as if Back had returned to it.
        back(roomController);
        await(() -> status(guest, userName) == 1);
        await(() -> room.findViewById(R.id.pksetting_mengban).getVisibility() == View.INVISIBLE);

        idle(700);
        room.findViewById(R.id.pksetting_start).performClick();
        await(() -> guest.lastPacket(3) != null);
        // The type 3 packet maps each player id to an index. The host's id is present, and the
        // guest gets 2.
        JSONObject indexes = new JSONObject(guest.lastPacket(3));
        assertTrue(indexes.has(app.getUserIdString()));
        assertEquals(2, indexes.getInt(guest.player.uuid));
        // The guest answers with a bare type 4 header. Only after that does the host send type 5
        // and open GameReady.
        guest.sendToHost(PacketBuilder.buildHeader(4));
        await(() -> guest.lastPacket(5) != null);
        GameReady ready = open(room, GameReady.class);
        Intent play = awaitStarted(ready, TankOperation.class);
        assertTrue(play.getBooleanExtra("isfight", false));
        assertEquals(app.tankAddress, play.getStringExtra("address"));
    }

    @Test
    public void aGuestLeavingTheHostedRoomIsReported() throws Exception {
        TeamSetting room = hostRoom();
        OtherPhone guest = joined(room);
        guest.leave();
        // The expected toast is the quit string formatted with the guest's name.
        await(() -> room.getString(R.string.Camera_playerQuitGame, "guest").equals(toastText()));
        ListView list = room.findViewById(R.id.setting_score_ranking_viewpager);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, room.findViewById(R.id.host_master_wait).getVisibility());

        // back: from the settings to the mode cards, then out of the room, which closes
        room.findViewById(R.id.rv_game_shengcun).performClick();
        idle(700);
        // The first Back moves from the settings page to the mode cards, and the second leaves the
        // room.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, room.findViewById(R.id.game_mode_select).getVisibility());
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.tankAddress, awaitStarted(room, ModeSelect.class).getStringExtra("address"));
        // Leaving the room clears the UDP peer singleton.
        assertEquals(null, UdpPeerManager.instance);
    }

    @Test
    public void joinAHeardRoomMirrorItsSettingsAndGetTheCountdown() throws Exception {
        OtherPhone host = new OtherPhone("88" + serial, "host", 1);
        TeamSetting room = joinRoom(host);
        assertEquals(View.GONE, room.findViewById(R.id.host_master_container).getVisibility());
        ListView list = room.findViewById(R.id.setting_score_ranking_viewpager);
        await(() -> list.getAdapter().getCount() == 2);

        // what the host's settings page sends as it changes them
        host.changeSettings(1, 5, 3, true, 1, "5002");
        TextView mode = room.findViewById(R.id.pksetting_tv);
        // The text is compared with resolved strings, so the checks hold in any locale the
        // resources provide.
        await(() -> room.getString(R.string.Host_theTeamModel).equals(mode.getText().toString()));
        assertEquals(room.getString(R.string.Host_timeTrial),
                ((TextView) room.findViewById(R.id.host_client_tv_mode)).getText().toString());
        assertEquals("3", ((TextView) room.findViewById(R.id.pksetting_kill_count)).getText().toString());
        assertEquals(room.getString(R.string.host_gameDevice_survive),
                ((TextView) room.findViewById(R.id.tv_game_mode)).getText().toString());
        assertEquals(1, app.gameType);
        assertEquals(3, app.gameMinutes);
        assertEquals(GameGroup.GAME_GROUP_TWO, app.gameGroup);

        host.startMatch();
        await(() -> host.events.stream().anyMatch(e -> e.startsWith("ready")));
        GameReady ready = open(room, GameReady.class);
        // The default of true makes this fail unless GameReady was started with isMaster false, as
        // a guest's page.
        assertFalse(ready.getIntent().getBooleanExtra("isMaster", true));
        Intent play = awaitStarted(ready, TankOperation.class);
        assertTrue(play.getBooleanExtra("isfight", false));
    }

    @Test
    public void aRoomOfAnotherVersionIsRefusedAndNotJoined() throws Exception {
        ModeSelect modes = battle();
        OtherPhone host = new OtherPhone("88" + serial, "host", 1);
        host.host(modes.tankService);
        // The real level is kept so finally can restore it for later tests, whatever assertion
        // fails.
        String version = AppConfig.levelA;
        try {
            // this phone is newer than the room
            AppConfig.levelA = String.valueOf(Integer.parseInt(version) + 1);
            modes.findViewById(R.id.guide_mode_slaver).performClick();
            TeamBuilding search = open(modes, TeamBuilding.class);
            Dialog refusal = awaitDialog(R.string.Host_masterVersionIsTooLowcanNotParticipateIncombat);
            // the room keeps being heard while the refusal is up: it must not be joined meanwhile
            for (int cycle = 0; cycle < 3; cycle++) {
                // Each round waits for message 36 to be queued on the main handler and then
                // handled. Three rounds pass while the refusal stays up.
                await(() -> BaseActivity.mainHandler.hasMessages(36));
                await(() -> !BaseActivity.mainHandler.hasMessages(36));
            }
            // host.links is still empty, so hearing the room again did not link to it.
            assertTrue(host.links.isEmpty());
            refusal.findViewById(R.id.dialog_conform).performClick();
            // Confirming the refusal leaves the room search for ModeSelect, which is where the
            // second check begins.
            modes = open(search, ModeSelect.class);

            // this phone is older than the room
            AppConfig.levelA = String.valueOf(Integer.parseInt(version) - 1);
            idle(700);
            // Clicks on one page are spaced 700 ms apart here, as elsewhere in these tests.
            modes.findViewById(R.id.guide_mode_slaver).performClick();
            open(modes, TeamBuilding.class);
            awaitDialog(R.string.Host_yourVersionIsTooLowcanNotParticipateIncombat);
            assertTrue(host.links.isEmpty());
        } finally {
            AppConfig.levelA = version;
        }
    }

    @Test
    public void hostConnectsAndSetsUpGameDevices() throws Exception {
        TeamSetting room = hostRoom();
        OtherPhone guest = joined(room);
        room.findViewById(R.id.rv_game_shengcun).performClick();
        // The pad's address ends in the serial, like the tank's, so devices from other tests do
        // not clash.
        UpanHost pad = new UpanHost("00:11:22:33:55:" + String.format("%02X", serial));
        pad.batteryMillivolts = 4000;
        pad.advertise();
        // connected, asked for its state, given the first skill of survival (life: green)
        await(() -> pad.color == 0x00FF00);
        // gameDeviceSkill is a JSON array inside the settings packet. Element 0 is the pad's slot.
        await(() -> new JSONArray(setting(guest, "gameDeviceSkill")).optString(0).equals("5001"));
        ImageView slot = room.findViewById(R.id.pksetting_upan_skill);
        assertEquals(R.drawable.host_gamedevice_life, shadowOf(slot.getDrawable()).getCreatedFromResId());

        idle(700);
        slot.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpanSkillSelectDialog);
        Dialog skills = ShadowDialog.getLatestDialog();
        // The pad reports 4000 mV, and the dialog shows that as 100%.
        assertEquals("100%", ((TextView) skills.findViewById(R.id.tv_upan_power)).getText().toString());
        // Next moves the pad's skill from 5001 to 5002. The pad turns red, and the slot shows the
        // weapon drawable.
        skills.findViewById(R.id.select_headimag_next).performClick();
        await(() -> pad.color == 0xFF0000);
        await(() -> new JSONArray(setting(guest, "gameDeviceSkill")).optString(0).equals("5002"));
        assertEquals(R.drawable.host_gamedevice_weapon, shadowOf(slot.getDrawable()).getCreatedFromResId());

        // the device goes off: reported, its slot emptied
        pad.switchOff();
        await(() -> room.getString(R.string.Play_disconnectedYourGameDevice).equals(toastText()));
        // The slot drops back to the no-device drawable once the toast is up.
        assertEquals(R.drawable.host_gamedevice_noconnect, shadowOf(slot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theJoinedRoomsHostGoingAwayThenTheTankGoingOff() throws Exception {
        OtherPhone host = new OtherPhone("88" + serial, "host", 1);
        TeamSetting room = joinRoom(host);
        host.stopHosting();
        // The exit button of the disconnect pop-up is what starts the room search again.
        awaitDialog(R.string.Play_gameDisconnected).findViewById(R.id.pop_window_exit).performClick();
        Intent search = awaitStarted(room, TeamBuilding.class);
        assertEquals("slaver", search.getStringExtra("mode"));
        // The search page is brought up properly so it can react to the tank going off.
        TeamBuilding searching = show(TeamBuilding.class, search);

        tank.switchOff();
        awaitDialog(R.string.Play_disconnectedYourTank).findViewById(R.id.pop_window_exit).performClick();
        awaitStarted(searching, ConnectingCarActivity.class);
        // After the tank is lost and the connect screen is started, the app's connection state
        // reads 0.
        assertEquals(0, app.connectionState);
    }

    @Test
    public void withoutWifiTheRoomIsHostedOverBluetooth() throws Exception {
        // Switching to mobile before hostRoom makes the service choose Bluetooth for this room.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        TeamSetting room = hostRoom();
        assertFalse(app.onWifi);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Over Bluetooth, the room record is the adapter's name. Index 1 is the user, index 2 is
        // "1" and index 3 is levelB.
        JSONArray record = new JSONArray(JsonEscapeUtil.unescapeJsonSeparators(adapter.getName()));
        assertEquals(userName, record.getString(1));
        assertEquals("1", record.getString(2));
        assertEquals(AppConfig.levelB, record.getString(3));
        // Exactly one advertisement request was made, and no UDP peer manager exists.
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        assertEquals(null, UdpPeerManager.instance);

        // another phone connects to the room's GATT server, subscribes and writes its player
        BluetoothGattServer server = (BluetoothGattServer) field(field(field(room.tankService, "bleMessenger"), "advertiser"), "gattServer");
        BluetoothGattCharacteristic data = server.getService(UUID.fromString(BleMessenger.PHONE_SERVICE_UUID))
                .getCharacteristic(UUID.fromString(BleMessenger.DATA_NOTIFY_UUID));
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:66:" + String.format("%02X", serial));
        ShadowBluetoothGattServer shadowServer = shadowOf(server);
        shadowServer.notifyConnection(phone);
        // Writing ENABLE_NOTIFICATION_VALUE to the characteristic's first descriptor subscribes
        // the fake phone, so the room can notify it.
        BluetoothGattDescriptor config = data.getDescriptors().get(0);
        shadowServer.getGattServerCallback().onDescriptorWriteRequest(phone, 1, config, false, false, 0,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        OtherPhone guest = new OtherPhone("66" + serial, "guest", 0);
        // EOT marks the end of a message, so the pieces below can be joined again by the receiver.
        byte[] packet = HexUtil.concat(guest.playerPacket(), "EOT".getBytes());
        // Writes go in slices of 20 bytes, the payload of a default-MTU write. Math.min trims the
        // last one: 45 bytes go as 20, 20 and 5.
        for (int i = 0; i < packet.length; i += 20) {
            shadowServer.notifyOnCharacteristicWriteRequest(phone, 2, data, false, false, 0,
                    Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20)));
        }
        ListView list = room.findViewById(R.id.setting_score_ranking_viewpager);
        await(() -> list.getAdapter().getCount() == 2);
        // the room's player list goes back to it as notifications of that characteristic, the last one ending in EOT
        await(() -> data.getValue() != null && new String(data.getValue()).endsWith("EOT"));
    }

    @Test
    public void withoutWifiARoomHostedOverBluetoothIsJoinedAndPlayed() throws Exception {
        // phoneHost(0x77, "host") with serial 3 gives address 00:11:22:33:77:03 and id "1193".
        PhoneHost host = phoneHost(0x77, "host");
        TeamBuilding search = searchOverBluetooth(host, phoneHost(0x78, "rival"));
        AdapterView<?> rooms = search.findViewById(R.id.lv_choose_team);
        await(() -> rooms.getVisibility() == View.VISIBLE && rooms.getAdapter().getCount() == 2);
        // The two rooms can be listed in either order, so the row named "host" is found first.
        int ours = "host".equals(((ServerTeam) rooms.getAdapter().getItem(0)).name) ? 0 : 1;
        // The tap is made by calling the page's listener directly with the position, which also
        // serves as the id.
        search.onItemClick(rooms, null, ours, ours);
        await(() -> host.players.containsKey(app.getUserIdString()));
        assertEquals(userName, host.players.get(app.getUserIdString()).name);
        // The host got this phone's player with the account's name and tank id.
        assertEquals(app.getPlayer().tankId, host.players.get(app.getUserIdString()).tankId);
        TeamSetting room = open(search, TeamSetting.class);
        ListView list = room.findViewById(R.id.setting_score_ranking_viewpager);
        await(() -> list.getAdapter().getCount() == 2);
        row(list, "host");
        row(list, userName);

        // A single setting change is enough to switch the page's mode text to the team model.
        host.changeSetting("group", "1");
        TextView mode = room.findViewById(R.id.pksetting_tv);
        await(() -> room.getString(R.string.Host_theTeamModel).equals(mode.getText().toString()));

        host.startGame();
        GameReady ready = open(room, GameReady.class);
        // TankOperation is brought up as a real page, so it is running when the host goes away.
        show(TankOperation.class, awaitStarted(ready, TankOperation.class));
        // reported once the app's 5 s try to link again has failed
        host.stopHosting();
        awaitDialog(R.string.Play_gameDisconnected);
    }

    /** A room tapped as the list was about to refresh is refused: the list goes on refreshing and shows a room hosted later. */
    @Test
    public void aRefusedRoomTapLeavesTheListRefreshing() throws Exception {
        String version = AppConfig.levelB;
        try {
            // The search compares each Bluetooth room's record with levelB, so a bumped level
            // makes both rooms refusable.
            AppConfig.levelB = String.valueOf(Integer.parseInt(version) + 1);
            TeamBuilding search = searchOverBluetooth(phoneHost(0x77, "host"), phoneHost(0x78, "rival"));
            AdapterView<?> rooms = search.findViewById(R.id.lv_choose_team);
            await(() -> rooms.getVisibility() == View.VISIBLE && rooms.getAdapter().getCount() == 2);
            // The tap lands while message 35 is queued, just before the list refreshes.
            await(() -> BaseActivity.mainHandler.hasMessages(35));
            search.onItemClick(rooms, null, 0, 0);
            phoneHost(0x79, "third").host();
            // A count of 3 shows the refresh kept running after the refused tap.
            await(() -> rooms.getAdapter().getCount() == 3);
        } finally {
            AppConfig.levelB = version;
        }
    }

    /** Back on the room search, pressed before the service is bound, goes back to the mode choice. */
    @Test
    public void backBeforeTheServiceIsBoundLeavesTheRoomSearch() {
        // Only create runs, so the page is left before any later lifecycle step.
        TeamBuilding search = Robolectric.buildActivity(TeamBuilding.class,
                new Intent(app, TeamBuilding.class).putExtra("mode", "slaver")).create().get();
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The next started activity is ModeSelect, and the search page finishes itself.
        assertEquals(ModeSelect.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void aBluetoothRoomOfAnotherVersionIsRefusedAndNotJoined() throws Exception {
        PhoneHost host = phoneHost(0x77, "host");
        String version = AppConfig.levelB;
        try {
            // this phone is newer than the room: over Bluetooth the room's record is checked against levelB
            AppConfig.levelB = String.valueOf(Integer.parseInt(version) + 1);
            searchOverBluetooth(host);
            awaitDialog(R.string.Host_masterVersionIsTooLowcanNotParticipateIncombat);
            // the room keeps being heard while the refusal is up: it must not be joined meanwhile
            idle(3000);
            // The host's address never entered the service's peers map during the 3 s the refusal
            // stayed up.
            assertFalse(service.peers.containsKey(host.device.getAddress()));
        } finally {
            AppConfig.levelB = version;
        }
    }

    // ------------------------------------------------------------------ phone of the user

    /** From practice-or-battle, with the other phone hosting: battle, join, into its room. */
    private TeamSetting joinRoom(OtherPhone host) throws Exception {
        ModeSelect modes = battle();
        host.host(modes.tankService);
        modes.findViewById(R.id.guide_mode_slaver).performClick();
        TeamBuilding search = open(modes, TeamBuilding.class);
        AdapterView<?> rooms = search.findViewById(R.id.lv_choose_team);
        // Either the host already holds this phone as a player, or the room list is shown for a
        // choice.
        await(() -> host.state.getPlayers().containsKey(app.getUserIdString()) || rooms.getVisibility() == View.VISIBLE);
        // another run on this machine may host too: then the rooms are listed, and ours is tapped
        for (int i = 0; rooms.getVisibility() == View.VISIBLE && i < rooms.getAdapter().getCount() && !host.state.getPlayers().containsKey(app.getUserIdString()); i++) {
            if (userName.equals(((ServerTeam) rooms.getAdapter().getItem(i)).name)) {
                search.onItemClick(rooms, null, i, i);
                await(() -> host.state.getPlayers().containsKey(app.getUserIdString()));
            }
        }
        // The room page opens whichever way the join happened.
        return open(search, TeamSetting.class);
    }

    /** Off Wi-Fi, from practice-or-battle to the room search, with these phones hosting rooms over Bluetooth. */
    private TeamBuilding searchOverBluetooth(PhoneHost... hosts) {
        // The network goes to mobile before battle builds any page, so those pages start off
        // Wi-Fi.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        ModeSelect modes = battle();
        for (PhoneHost host : hosts) {
            // Every host advertises before the slaver card is tapped, so the search finds them
            // from its first scan.
            host.host();
        }
        modes.findViewById(R.id.guide_mode_slaver).performClick();
        return open(modes, TeamBuilding.class);
    }

    private static PhoneHost phoneHost(int device, String name) {
        // The format turns the device byte into the fifth group of the address. The id is the
        // decimal device number followed by the serial.
        return new PhoneHost(String.format("00:11:22:33:%02X:%02X", device, serial), device + "" + serial, name);
    }

    /** A guest phone that heard the room and joined it; both sides list two players. */
    private OtherPhone joined(TeamSetting room) throws Exception {
        // The steps are the same as in the hosted Wi-Fi test, and the guest's id and name match
        // it.
        OtherPhone guest = new OtherPhone("77" + serial, "guest", 0);
        guest.listenForRooms(room.tankService);
        await(() -> guest.roomOf(userName) != null);
        guest.join(room.tankService, guest.roomOf(userName)[0]);
        await(() -> guest.lastPlayerList().length() == 2);
        return guest;
    }

    private static String setting(OtherPhone phone, String key) throws Exception {
        // This is null until a type 1 packet arrives. optString gives "" for a key the settings
        // lack.
        String settings = phone.lastPacket(1);
        return settings == null ? null : new JSONObject(settings).optString(key);
    }

    /** Field of the named player in the newest list the phone got (5 group, 15 ready state). */
    private static int field(OtherPhone phone, String name, int index) throws Exception {
        JSONArray players = phone.lastPlayerList();
        for (int i = 0; i < players.length(); i++) {
            if (name.equals(players.getJSONArray(i).getString(1))) {
                return players.getJSONArray(i).getInt(index);
            }
        }
        return -1;
    }

    private static int group(OtherPhone phone, String name) throws Exception {
        return field(phone, name, 5);
    }

    private static int status(OtherPhone phone, String name) throws Exception {
        return field(phone, name, 15);
    }

    /** Waits for a dialog (ConfirmDialog, BluePopWindow) showing this text. */
    private static Dialog awaitDialog(int text) {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that is gone or hidden never matches, even if its text is right.
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
            TextView content = dialog.findViewById(R.id.common_dialog_text_content);
            // ConfirmDialog's text view is tried first, then the pop window's.
            content = content != null ? content : dialog.findViewById(R.id.pop_window_textview);
            return content != null && dialog.getContext().getString(text).equals(content.getText().toString());
        });
        // The latest dialog is the one that just matched.
        return ShadowDialog.getLatestDialog();
    }

    /** Text of the newest toast (CustomToast puts it in its own view). */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // This is null before any toast. The text is read from the custom view, not from the
        // toast's own text.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_textview)).getText().toString();
    }

    /** The row of the named player in a laid out player list. */
    private static View row(ListView list, String name) {
        // Only laid-out children are searched, so a row scrolled out of view is not found and the
        // method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_pking_name);
            if (name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + name);
    }

    private void onNetwork(int type) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // Being sticky, the broadcast also reaches receivers registered after this call.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** From practice-or-battle: battle, past the mode guide, host. */
    private TeamSetting hostRoom() {
        ModeSelect modes = battle();
        modes.findViewById(R.id.guide_mode_master).performClick();
        TeamSetting room = open(modes, TeamSetting.class);
        // This must be read right after open, while current is still the room.
        roomController = current;
        return room;
    }

    private ModeSelect battle() {
        SelectPlayActivity select = linkTank();
        select.findViewById(R.id.select_play_battle).performClick();
        ModeSelect modes = open(select, ModeSelect.class);
        // This assumes the guide is the newest dialog, which holds only while setUp's unseen-guide
        // record stands.
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_btn_next).performClick();
        return modes;
    }

    /** Links the stand-in tank through the tank-connect screen, which opens practice-or-battle. */
    private SelectPlayActivity linkTank() {
        tank = new TankHost("00:11:22:33:44:" + String.format("%02X", serial));
        // setup runs the connect screen through create, start and resume.
        ActivityController<ConnectingCarActivity> connecting = Robolectric.buildActivity(ConnectingCarActivity.class).setup();
        current = connecting;
        // The screen gets 100 ms to start before the tank advertises.
        idle(100);
        tank.advertise();
        Intent next = awaitStarted(connecting.get(), SelectPlayActivity.class);
        // show pauses and stops the connect screen, which has finished.
        SelectPlayActivity select = show(SelectPlayActivity.class, next);
        service = select.tankService;
        return select;
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        return show(type, awaitStarted(from, type));
    }

    /** Brings the page up as Android does after a start: the one before pauses and stops. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        if (current != null) {
            current.pause();
        }
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        if (current != null) {
            current.stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        current = next;
        // 50 ms of looper time lets work posted on start run before the caller looks at the page.
        idle(50);
        return next.get();
    }

    /** Back to an earlier page: the one on top goes, the earlier one comes up again. */
    private void back(ActivityController<? extends Activity> page) {
        current.pause();
        // The earlier page restarts and resumes before the top one is stopped and destroyed, as on
        // Back.
        page.restart().resume();
        current.stop().destroy();
        current = page;
        idle(50);
    }

    /** Waits for the page to start an activity of this type and returns its intent. */
    private Intent awaitStarted(Activity from, Class<?> type) {
        // A one-slot array lets the lambda hand back the intent it matched.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                // Started intents of other types are removed and dropped, so a later wait for them
                // will not see them.
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper, its clock going on, until the condition holds (at most 30 s). */
    private static void await(Callable<Boolean> condition) {
        // The limit is wall-clock time, not looper time, so a condition that never holds still
        // ends the test.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("condition not met in 30 s", System.currentTimeMillis() < end);
                // Each round moves the main looper 50 ms. The 10 ms sleep gives threads off the
                // looper real time to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Assertion failures pass through unchanged. Checked exceptions from the condition are
            // wrapped, since Callable may throw them.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle(long millis) {
        // Unlike await, this never sleeps, so only main-looper work and the paused choreographer's
        // frames advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
