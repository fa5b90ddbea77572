package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.DeviceListener;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.model.Upan;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.skill.TankServerLogic;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonEscapeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The referee's rules (TankServerLogic on the host phone of a Wi-Fi room), fed the packets its
 * links hand it: the clients' join, attack records and hit reports, the host tank's and the
 * UPANs' notifications. What it tells the host's own screen is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class RefereeRulesTest {
    private static final String A = "10.0.0.2";
    private static final String B = "10.0.0.3";

    private final PlayRig rig = new PlayRig();
    private TankServerLogic referee;
    private TankApplication app;
    private Player me;
    private final List<String> toScreen = new CopyOnWriteArrayList<>();
    private final List<String> gameOver = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void damageFollowsRatioAndDefenceAndBadRecordsAreRefused() throws Exception {
        room(0, 3, GameGroup.GAME_GROUP_NONE);
        join(A, 50, 20);
        join(B, 40, 0);
        // 40 x 0.5 x (1 - 20/100) = 16
        attack(B, A, 0x0301, "0.5");
        assertEquals(84, player(A).myBlood);
        // the host is hit: its defence 10 -> 50 x (1 - 10/100) = 45
        me.valueDefense = 10;
        record(A, 0x0201, "1.0");
        referee.onTankPacket(PlayRig.TANK, HexUtil.fromHex("cc02020201ee"));
        assertEquals(55, me.myBlood);
        assertEquals("[\"2\",\"1\",\"55\",\"0\",\"0\",\"0\",\"0\",\"45\"]", new JSONArray(toScreen.get(0)).getString(0));
        // a report of its own shot (reflected) and a report with no record change nothing
        referee.onTankPacket(PlayRig.TANK, HexUtil.fromHex("cc02020102ee"));
        referee.onCommandPacket(B, new byte[] {9, 3, 9});
        // an attack record older than 2 s no longer counts
        record(B, 0x0302, "1.0");
        long end = System.currentTimeMillis() + 2100;
        PlayRig.waitFor(() -> System.currentTimeMillis() > end, 3000);
        referee.onCommandPacket(A, new byte[] {9, 3, 2});
        assertEquals(55, me.myBlood);
        assertEquals(84, player(A).myBlood);
        assertEquals(1, toScreen.size());
    }

    @Test
    public void skillShotsHurtByTheSkillsOwnRule() throws Exception {
        room(0, 3, GameGroup.GAME_GROUP_NONE);
        join(A, 50, 0);
        join(B, 40, 20);
        // 4013 takes 40 % of full life, whatever the defence
        attack(A, B, 0x0201, "4013");
        assertEquals(60, player(B).myBlood);
        // 5018 takes 10 % from everyone but its shooter
        attack(A, B, 0x0202, "5018");
        assertEquals(50, player(B).myBlood);
        assertEquals(90, me.myBlood);
        assertEquals(100, player(A).myBlood);
        assertTrue(toScreen.get(0).contains("someoneBlood"));
        // 1105 (shootServerEnemy) reaches every enemy as soon as it is shot: the host's screen too
        record(A, 0x0203, "1105");
        assertEquals("[\"2\",\"1\",\"90\",\"0\",\"0\",\"0\",\"1105\",\"0\"]", new JSONArray(toScreen.get(1)).getString(0));
    }

    @Test
    public void killsRespawnCountCombosAndEndTheGameWithHonours() throws Exception {
        room(0, 2, GameGroup.GAME_GROUP_NONE);
        join(A, 50, 0);
        join(B, 50, 20);
        int seq = 1;
        for (int kill = 1; kill <= 2; kill++) {
            for (int hit = 0; hit < 3; hit++) {
                attack(A, B, 0x0200 | seq++, "1.0");
            }
            // killed: back to full life, one death more, the killer's kills and combo count
            assertEquals(100, player(B).myBlood);
            assertEquals(kill, player(B).attackLifeExtra);
            assertEquals(kill, player(A).attackLife);
        }
        assertEquals(GameStatus.GAME_STATUS_OVER, app.gameSettings);
        JSONArray result = new JSONArray(toScreen.get(toScreen.size() - 1)).getJSONArray(0);
        assertEquals("[\"2\",\"3\",\"100\",\"1\",\"1\",\"2\",\"0\",\"40\"]", result.toString());
        // the victim's phone asks for the end; the top list goes out
        referee.onCommandPacket(B, new byte[] {12});
        PlayRig.waitFor(() -> !gameOver.isEmpty(), 3000);
        JSONArray winner = new JSONArray(gameOver.get(0)).getJSONArray(0);
        // index, name, kills, deaths, damage done, taken, shots, hits, gold, honour, then the 9 badges
        assertEquals(Arrays.asList("2", "A", "2", "0", "240", "0", "6", "6", "340", "496",
                "1", "0", "1", "0", "0", "1", "0", "1", "0"), PlayRig.strings(winner).subList(0, 19));
        // a second end is not sent again (it would reset the players' ready flags)
        me.gameStatus = 1;
        referee.onCommandPacket(B, new byte[] {12});
        assertEquals(1, me.gameStatus);
    }

    @Test
    public void teamsAreSplitSpareTheirOwnAndWinTogether() throws Exception {
        room(0, 2, GameGroup.GAME_GROUP_TWO);
        join(A, 50, 0);
        join(B, 50, 20);
        JSONArray groups = new JSONArray();
        for (String[] split : new String[][] {{me.uuid, "1"}, {player(A).uuid, "1"}, {player(B).uuid, "2"}}) {
            groups.put(new JSONArray(Arrays.asList(split[0], "", "", "", "", split[1])));
        }
        referee.updatePlayerGroups(groups.toString());
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(me.group, player(A).group, player(B).group));
        // a teammate's plain shot does no harm
        record(A, 0x0201, "1.0");
        referee.onTankPacket(PlayRig.TANK, HexUtil.fromHex("cc02020201ee"));
        assertEquals(100, me.myBlood);
        // one kill each for A and the host: the team's two kills reach the target
        int seq = 2;
        for (int hit = 0; hit < 3; hit++) {
            attack(A, B, 0x0200 | seq++, "1.0");
        }
        assertEquals(GameStatus.GAME_STATUS_PLAY, app.gameSettings);
        me.valueAttack = 50;
        for (int hit = 0; hit < 3; hit++) {
            referee.onServerAddress(HexUtil.toHex(PlayRig.attackRecord(0x0100 | hit + 1, "1.0")));
            referee.onCommandPacket(B, new byte[] {9, 1, (byte) (hit + 1)});
        }
        assertEquals(GameStatus.GAME_STATUS_OVER, app.gameSettings);
        referee.onServerGameOver();
        PlayRig.waitFor(() -> !gameOver.isEmpty(), 3000);
        JSONArray top = new JSONArray(gameOver.get(0));
        // the winning team first, no draw
        assertEquals(Arrays.asList("1", "1", "2"), Arrays.asList(top.getJSONArray(0).getString(20),
                top.getJSONArray(1).getString(20), top.getJSONArray(2).getString(20)));
        assertEquals("0", top.getJSONArray(0).getString(23));
    }

    @Test
    public void captureTheFlagScoresAtTheOtherTeamsFlagOnly() throws Exception {
        room(2, 2, GameGroup.GAME_GROUP_TWO);
        me.group = 1;
        join(A, 50, 0);
        player(A).group = 2;
        upan("AA:BB:CC:00:00:0A", "a");
        upan("AA:BB:CC:00:00:0B", "b");
        byte[] myTank = HexUtil.fromHex(me.tankId);
        // its own team's flag gives nothing, the other team's a point
        referee.onTankPacket("AA:BB:CC:00:00:0A", passed(myTank));
        assertEquals(0, me.badgeLastExtra);
        referee.onTankPacket("AA:BB:CC:00:00:0B", passed(myTank));
        assertEquals(1, me.badgeLastExtra);
        assertTrue(toScreen.get(toScreen.size() - 1).contains("duoQiScore"));
        // the flags rest for 5 s, then swap sides
        referee.onTankPacket("AA:BB:CC:00:00:0B", passed(myTank));
        assertEquals(1, me.badgeLastExtra);
        PlayRig.waitFor(() -> "a".equals(rig.service.getUpanDevices().get("AA:BB:CC:00:00:0B").skillId), 7000);
        referee.onTankPacket("AA:BB:CC:00:00:0A", passed(myTank));
        assertEquals(2, me.badgeLastExtra);
        assertEquals(GameStatus.GAME_STATUS_OVER, app.gameSettings);
        PlayRig.waitFor(() -> !gameOver.isEmpty(), 3000);
        assertEquals("2", new JSONArray(gameOver.get(0)).getJSONArray(0).getString(24));
    }

    /** A room hosted by this phone: rule (rank 2 = capture the flag), target, teams; play going on. */
    private void room(int rank, int target, GameGroup teams) throws Exception {
        rig.start();
        app = rig.app;
        me = app.getPlayer();
        referee = rig.service.peerManager;
        rig.service.setGameMode(GameMode.GAME_MODE_TEAM);
        app.state = 0;
        app.rank = rank;
        app.maxPlayers = target;
        app.gameGroup = teams;
        me.group = 0;
        rig.service.setRole(1);
        me.playerIndex = 1;
        app.getPlayers().put(me.uuid, me);
        app.gameSettings = GameStatus.GAME_STATUS_PLAY;
        rig.service.setCallback(new Screen());
    }

    /** A client phone joins over Wi-Fi (its link as the room server registers it), then sends its player. */
    private void join(String address, int attack, int defence) throws Exception {
        BlePeer link = new BlePeer(address);
        link.connectType = 1;
        link.connectedAs = "client";
        rig.service.peers.put(address, link);
        PeerPhone phone = new PeerPhone("uuid-" + address, address.equals(A) ? "A" : "B");
        phone.attack = attack;
        phone.defense = defence;
        referee.onCommandPacket(address, HexUtil.concat(new byte[] {2}, JsonEscapeUtil.escapeJsonSeparators(phone.player(0)).getBytes()));
    }

    private Player player(String address) {
        return rig.service.peers.get(address).player;
    }

    /** A client's attack record: a plain shot carries 0 and its ratio ("1.0"), a skill shot its id. */
    private void record(String from, int attackId, String ratioOrSkill) {
        byte[] record = ratioOrSkill.contains(".") ? PlayRig.attackRecord(attackId, ratioOrSkill)
                : HexUtil.concat(new byte[] {(byte) (attackId >> 8), (byte) attackId}, ratioOrSkill.getBytes());
        referee.onCommandPacket(from, HexUtil.concat(new byte[] {8}, record));
    }

    /** A client shoots (its record) and the victim's phone reports the hit. */
    private void attack(String from, String to, int attackId, String ratio) {
        record(from, attackId, ratio);
        referee.onCommandPacket(to, new byte[] {9, (byte) (attackId >> 8), (byte) attackId});
    }

    private void upan(String address, String flag) {
        Upan upan = new Upan();
        upan.address = address;
        upan.skillId = flag;
        rig.service.getUpanDevices().put(address, upan);
    }

    /** A UPAN's report of a tank driving past it: CC 33 04 tankId EE. */
    private static byte[] passed(byte[] tankId) {
        return HexUtil.fromHex("cc3304" + HexUtil.toHex(tankId) + "ee");
    }

    /** The host's screen as the referee sees it: what it is told is kept. */
    private class Screen implements DeviceListener {
        @Override public void onPeerCommand(String address, String msg) { toScreen.add(msg); }
        @Override public void onPeerMessage(String address, String msg) { toScreen.add(msg); }
        @Override public void onGameOver(String address, String value) { gameOver.add(value); }
        @Override public void showNotFoundDialog(boolean scanning, int type) { }
        @Override public void onDeviceConnectionStatus(String address, int status, String role) { }
        @Override public void onDeviceFound(BluetoothDevice device, int rssi, String data) { }
        @Override public void onRollCodeReceived(String address, byte[] rollCode) { }
        @Override public void onDataReceived(String address, byte[] data) { }
        @Override public void onMessage(int msgType, Object params) { }
        @Override public void onReadyChanged(boolean ready) { }
        @Override public void onPlayerListUpdate(String value) { }
        @Override public void onPeerStatusChanged(String address) { }
        @Override public void onServicesReady(String tankAddress) { }
        @Override public void onPeerData(String address, String data) { }
        @Override public void onGameInfo(String address, String json) { }
    }
}
