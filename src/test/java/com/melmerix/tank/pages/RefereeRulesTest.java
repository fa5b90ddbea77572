package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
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
 * The referee's rules (TankServerLogic on the host phone of a Wi-Fi room), fed what its links
 * hand it: the clients' join, attack records (8) and hit reports (9), the host tank's and the
 * UPANs' notifications. What it tells the host's own screen is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RefereeRulesTest {
    private static final String A = "10.0.0.2";
    private static final String B = "10.0.0.3";
    private static final String FLAG_A = "AA:BB:CC:00:00:0A";
    private static final String FLAG_B = "AA:BB:CC:00:00:0B";

    private final PlayRig rig = new PlayRig();
    private final List<String> toScreen = new CopyOnWriteArrayList<>();
    private final List<String> gameOver = new CopyOnWriteArrayList<>();
    private TankServerLogic referee;
    private TankApplication app;
    private Player me;

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void damageFollowsTheShotOrTheSkillAndBadRecordsAreRefused() throws Exception {
        room(0, 3, GameGroup.GAME_GROUP_NONE);
        join(A, 50, 20);
        join(B, 40, 0);
        // attack x ratio x (1 - defence/100): 40 x 0.5 x 0.8 = 16; on the host (defence 10) 50 x 0.9 = 45
        attack(B, A, 0x0301, "0.5");
        assertEquals(84, player(A).myBlood);
        me.valueDefense = 10;
        record(A, 0x0201, "1.0");
        referee.onTankPacket(PlayRig.TANK, HexUtil.fromHex("cc02020201ee"));
        assertEquals(55, me.myBlood);
        assertEquals("[\"2\",\"1\",\"55\",\"0\",\"0\",\"0\",\"0\",\"45\"]", new JSONArray(toScreen.get(0)).getString(0));
        // its own shot reflected, a report without a record, a record older than 2 s: nothing
        referee.onTankPacket(PlayRig.TANK, HexUtil.fromHex("cc02020102ee"));
        referee.onCommandPacket(A, new byte[] {9, 3, 9});
        record(B, 0x0302, "1.0");
        long end = System.currentTimeMillis() + 2100;
        PlayRig.waitFor(() -> System.currentTimeMillis() > end, 3000);
        referee.onCommandPacket(A, new byte[] {9, 3, 2});
        assertEquals(Arrays.asList(55, 84, 1), Arrays.asList(me.myBlood, player(A).myBlood, toScreen.size()));
        // skills: 4013 takes 40 % of full life whatever the defence; 5018 10 % from all but its shooter
        attack(B, A, 0x0303, "4013");
        assertEquals(44, player(A).myBlood);
        attack(A, B, 0x0203, "5018");
        assertEquals(Arrays.asList(45, 44, 90), Arrays.asList(me.myBlood, player(A).myBlood, player(B).myBlood));
        assertTrue(toScreen.get(1).contains("someoneBlood"));
        // 1105 (shootServerEnemy) reaches each enemy as it is shot, the host's screen too
        record(B, 0x0304, "1105");
        assertEquals("[\"3\",\"1\",\"45\",\"0\",\"0\",\"0\",\"1105\",\"0\"]", new JSONArray(toScreen.get(2)).getString(0));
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
            // killed: full life again, one death more, one kill more for the killer
            assertEquals(Arrays.asList(100, kill, kill), Arrays.asList(player(B).myBlood, player(B).deathCount, player(A).killCount));
        }
        // the second kill without dying: combo 2, and the kill target reached
        assertEquals(GameStatus.GAME_STATUS_OVER, app.gameStatus);
        assertEquals("[\"2\",\"3\",\"100\",\"1\",\"1\",\"2\",\"0\",\"40\"]",
                new JSONArray(toScreen.get(toScreen.size() - 1)).getString(0));
        // the victim's phone asks for the end; the top list goes out: index, name, kills, deaths,
        // damage done and taken, shots, hits, gold, honour, then the 9 badges
        referee.onCommandPacket(B, new byte[] {12});
        PlayRig.waitFor(() -> !gameOver.isEmpty(), 3000);
        assertEquals(Arrays.asList("2", "A", "2", "0", "240", "0", "6", "6", "340", "496", "1", "0", "1", "0", "0", "1", "0", "1", "0"),
                PlayRig.strings(new JSONArray(gameOver.get(0)).getJSONArray(0)).subList(0, 19));
        // a second end is not sent again (it would clear the players' ready flags)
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
        // a kill each for A and the host: the team's two kills reach the target
        for (int hit = 2; hit < 5; hit++) {
            attack(A, B, 0x0200 | hit, "1.0");
        }
        assertEquals(GameStatus.GAME_STATUS_PLAY, app.gameStatus);
        me.valueAttack = 50;
        for (int hit = 1; hit < 4; hit++) {
            referee.onServerAddress(HexUtil.toHex(PlayRig.attackRecord(0x0100 | hit, "1.0")));
            referee.onCommandPacket(B, new byte[] {9, 1, (byte) hit});
        }
        assertEquals(GameStatus.GAME_STATUS_OVER, app.gameStatus);
        referee.onServerGameOver();
        PlayRig.waitFor(() -> !gameOver.isEmpty(), 3000);
        // the winning team first (group at 20), no draw (23)
        JSONArray top = new JSONArray(gameOver.get(0));
        assertEquals(Arrays.asList("1", "1", "2", "0"), Arrays.asList(top.getJSONArray(0).getString(20),
                top.getJSONArray(1).getString(20), top.getJSONArray(2).getString(20), top.getJSONArray(0).getString(23)));
        // the winners' badges and honour count for the players themselves: the first one's gold (8),
        // honour (9) and perfect badge (17, no deaths)
        assertEquals(Arrays.asList("330", "398", "1"), Arrays.asList(top.getJSONArray(0).getString(8),
                top.getJSONArray(0).getString(9), top.getJSONArray(0).getString(17)));
    }

    @Test
    public void captureTheFlagScoresAtTheOtherTeamsFlagOnly() throws Exception {
        room(2, 2, GameGroup.GAME_GROUP_TWO);
        me.group = 1;
        join(A, 50, 0);
        player(A).group = 2;
        flag(FLAG_A, "a");
        flag(FLAG_B, "b");
        byte[] passed = HexUtil.fromHex("cc3304" + me.tankId + "ee");
        // its own team's flag gives nothing, the other team's a point
        referee.onTankPacket(FLAG_A, passed);
        assertEquals(0, me.flagScore);
        referee.onTankPacket(FLAG_B, passed);
        assertEquals(1, me.flagScore);
        assertTrue(toScreen.get(toScreen.size() - 1).contains("duoQiScore"));
        // the flags rest for 5 s, then swap sides
        referee.onTankPacket(FLAG_B, passed);
        assertEquals(1, me.flagScore);
        PlayRig.waitFor(() -> "a".equals(rig.service.getUpanDevices().get(FLAG_B).skillId), 7000);
        referee.onTankPacket(FLAG_A, passed);
        assertEquals(2, me.flagScore);
        // the team's flag score reaches the target: the game ends, the flag score at 24
        assertEquals(GameStatus.GAME_STATUS_OVER, app.gameStatus);
        PlayRig.waitFor(() -> !gameOver.isEmpty(), 3000);
        assertEquals("2", new JSONArray(gameOver.get(0)).getJSONArray(0).getString(24));
    }

    /** A room hosted by this phone (rank 2: capture the flag), its target and teams; play going on. */
    private void room(int rank, int target, GameGroup teams) throws Exception {
        rig.start();
        app = rig.app;
        me = app.getPlayer();
        referee = rig.service.serverLogic;
        rig.service.setGameMode(GameMode.GAME_MODE_TEAM);
        app.gameType = 0;
        app.rank = rank;
        app.scoreTarget = target;
        app.gameGroup = teams;
        me.group = 0;
        rig.service.setRole(1);
        me.playerIndex = 1;
        app.getPlayers().put(me.uuid, me);
        app.gameStatus = GameStatus.GAME_STATUS_PLAY;
        rig.service.setCallback(new Screen());
    }

    /** A client phone's link (as the room server registers it), then its player record (2). */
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

    /** A client's attack record: a plain shot carries 0 and its ratio ("1.0"), a skill shot the skill. */
    private void record(String from, int attackId, String ratioOrSkill) {
        byte[] record = ratioOrSkill.contains(".") ? PlayRig.attackRecord(attackId, ratioOrSkill)
                : HexUtil.concat(new byte[] {(byte) (attackId >> 8), (byte) attackId}, ratioOrSkill.getBytes());
        referee.onCommandPacket(from, HexUtil.concat(new byte[] {8}, record));
    }

    /** A client shoots (its record) and the victim's phone reports the hit. */
    private void attack(String from, String to, int attackId, String ratioOrSkill) {
        record(from, attackId, ratioOrSkill);
        referee.onCommandPacket(to, new byte[] {9, (byte) (attackId >> 8), (byte) attackId});
    }

    private void flag(String address, String team) {
        Upan upan = new Upan();
        upan.address = address;
        upan.skillId = team;
        rig.service.getUpanDevices().put(address, upan);
    }

    /** The host's screen as the referee sees it. */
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
