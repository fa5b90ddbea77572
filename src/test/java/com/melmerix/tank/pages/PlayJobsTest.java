package com.melmerix.tank.pages;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.melmerix.tank.pages.PlayRig.advance;
import static com.melmerix.tank.pages.PlayRig.dialog;
import static com.melmerix.tank.pages.PlayRig.text;
import static com.melmerix.tank.pages.PlayRig.touch;
import static com.melmerix.tank.pages.PlayRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.R;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.guide.BeShootGuideDialog;
import com.melmerix.tank.dialog.guide.CompleteTaskDialog;
import com.melmerix.tank.dialog.guide.GuideDialog;
import com.melmerix.tank.dialog.guide.SkillGuideDialog;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.stubs.ble.UpanHost;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.HexUtil;
import com.ngds.pad.PadServiceBinder;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The play screen's jobs, each from the page the player starts it on, with the real app and
 * service, the TankHost tank (and follower), the backend stand-in and, for battles, a stand-in
 * phone in the Wi-Fi room.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    /**
     * JUnit creates a new test-class instance for each test method, so each test gets a fresh rig,
     * and fields set on it never leak into another test.
     */
    private final PlayRig rig = new PlayRig();

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the rig is closed after every test.
        // firstRunGuidesShowOnceAndDriveTheTank also closes it partway and then opens a battle on
        // the same rig.
        rig.close();
    }

    @Test
    public void arrowsDriveWithBoostInTheLeftHandSetAndReleaseStops() throws Exception {
        // With control_habit false only the left-hand control set is shown; the assertion below
        // checks that the right-hand container is gone.
        rig.controlInfo = "{\"control_habit\":false}";
        rig.start();
        TankOperation play = rig.practice();
        // Baseline drive speed, read before any input. waitSpeed(left, right) takes signed track
        // speeds, as the trim test's speed + 3 and speed - 3 show.
        int speed = rig.speed();
        assertEquals(View.GONE, v(play, R.id.rl_control_right).getVisibility());
        View up = v(play, R.id.operation_up1);
        View left = v(play, R.id.operation_left1);
        touch(up, ACTION_DOWN);
        rig.waitSpeed(speed, speed);
        touch(left, ACTION_DOWN);
        // Up with left held steers: the left track slows to 0.6 and the right rises to 1.4 of
        // speed, truncated by the int cast; e.g. speed 50 gives 30 and 70.
        rig.waitSpeed((int) (speed * 0.6f), (int) (speed * 1.4f));
        touch(left, ACTION_UP);
        rig.waitSpeed(speed, speed);
        touch(up, ACTION_UP);
        rig.waitSpeed(0, 0);
        // a second press within 300 ms (wall clock) boosts; tried again if the release between
        // (it asks for a garbage collection) took longer
        boolean tapped = false;
        // Each round ends at standstill, so the next attempt's first press starts from zero. A
        // slow round only checks plain driving at speed.
        while (!tapped) {
            long first = System.currentTimeMillis();
            touch(up, ACTION_DOWN);
            touch(up, ACTION_UP);
            touch(up, ACTION_DOWN);
            // One measurement decides both the expected speed for this round and whether the loop
            // stops.
            tapped = System.currentTimeMillis() - first <= 300;
            int expected = tapped ? (int) (speed * 1.4f) : speed;
            rig.waitSpeed(expected, expected);
            touch(up, ACTION_UP);
            rig.waitSpeed(0, 0);
        }
        touch(left, ACTION_DOWN);
        // Left alone turns on the spot at -55 and 55, independent of the baseline speed.
        rig.waitSpeed(-55, 55);
        touch(left, ACTION_UP);
        rig.waitSpeed(0, 0);
    }

    @Test
    public void fireShootsWithRecoilThenCoolsDown() throws Exception {
        rig.start();
        TankOperation play = rig.practice();
        assertEquals(play.getString(R.string.Host_practiceMode), text(play, R.id.play_practice));
        View fire = v(play, R.id.play_fire);
        touch(fire, ACTION_DOWN);
        waitFor(() -> rig.tank.shots.size() == 1);
        // The shot's id sent to the tank is the app's practiceAttackId.
        assertEquals(rig.app.practiceAttackId, (int) rig.tank.shots.get(0));
        advance(400);
        waitFor(() -> rig.tank.gunState == 0 && rig.tank.leftSpeed == 100);
        // shot, gun state 1, recoil back (-100/-100), then forward (88/88), gun state 0
        String sent = rig.frames();
        // frames() are space-separated hex frames. cc0202 plus four hex digits is the shot with
        // its id, and cc030204 with 01 or 00 sets gun state. The drive frames carry raw = speed +
        // 100: 00 is -100, and bc (188) is 88 on both tracks.
        assertTrue(sent, sent.matches(".*cc0202[0-9a-f]{4}ee cc03020401ee cc01020000ee.*cc0102bcbcee.*cc03020400ee.*"));
        // The fire shadow stays visible while the gun cools down.
        assertEquals(View.VISIBLE, v(play, R.id.play_fire_shadow).getVisibility());
        touch(fire, ACTION_DOWN);
        advance(1000);
        rig.drainTank();
        // drainTank() runs before the count, so a press one second into the cooldown is shown to
        // send no second shot.
        assertEquals(1, rig.tank.shots.size());
        // 400 + 1000 + 4100 = 5500 ms after the first shot, the cooldown has ended and the shadow
        // is gone.
        advance(4100);
        assertEquals(View.GONE, v(play, R.id.play_fire_shadow).getVisibility());
        touch(fire, ACTION_DOWN);
        waitFor(() -> rig.tank.shots.size() == 2);
    }

    @Test
    public void skillsArePickedUsedAndCoolDownWithUsesLeft() throws Exception {
        // Six skill slots, with 0 for an empty one: speed boost 1012, picker 5006 and immunity
        // 1005.
        rig.equipSkills = "1012,5006,1005,0,0,0";
        rig.start();
        TankOperation play = rig.tankAi();
        int speed = rig.speed();
        View skill = v(play, R.id.play_skill_container);
        // Six uses left at the start; each use below takes one, 6 to 5 to 4.
        assertEquals("6", text(play, R.id.play_skill_num));
        skill.performClick();
        // Clicked before its first cooldown ends, the skill only shows the cooling toast and keeps
        // its uses.
        assertEquals(play.getString(R.string.PlaySkill_skillsInThecooling), PlayRig.toast());
        advance(7100);
        // 1012: speed x 1.5 for 5 s, on the tank and on the follower
        skill.performClick();
        assertEquals("5", text(play, R.id.play_skill_num));
        // The boost shows in the command builder as a left trim of 1.5, so a straight drive runs
        // at 1.5 times speed on both tracks.
        assertEquals(1.5f, rig.service.getCommandBuilder().getLeftTrim(), 0f);
        touch(v(play, R.id.operation_up), ACTION_DOWN);
        rig.waitSpeed((int) (speed * 1.5f), (int) (speed * 1.5f));
        touch(v(play, R.id.operation_up), ACTION_UP);
        advance(6000);
        // Six seconds is past the 5 s effect, so the builder's scale is back to 1.0.
        assertEquals(1.0f, rig.service.getCommandBuilder().getScale(), 0f);
        // the picker skill (5006) lets the player pick 1005 (immunity)
        v(play, R.id.play_refresh).performClick();
        advance(8100);
        skill.performClick();
        Dialog picker = dialog();
        // The picker's list fills after it opens, so the wait is for both entries; entry 1 is
        // immunity 1005.
        waitFor(() -> ((ViewGroup) picker.findViewById(R.id.hufeng_horizontalScrollView)).getChildCount() == 2);
        ViewGroup list = picker.findViewById(R.id.hufeng_horizontalScrollView);
        list.getChildAt(1).findViewById(R.id.item_skill_logo).performClick();
        assertTrue(rig.service.getCommandBuilder().getRightScale() <= 0);
        assertEquals("4", text(play, R.id.play_skill_num));
    }

    @Test
    public void hitsCostLifeUntilDeathThenTheTankRespawnsImmune() throws Exception {
        rig.start();
        rig.practice();
        Player me = rig.me();
        // A hit id other than the player's own, kept to 12 bits: practiceAttackId 0xfff would give
        // 0x000.
        int robot = (rig.app.practiceAttackId + 1) & 0xfff;
        rig.tank.hit(robot);
        // Each hit takes 20 of 100 life, and the tank's five-light mask 0x1f loses its lowest bit,
        // giving 0x1e.
        waitFor(() -> me.myBlood == 80 && rig.tank.lifeMask == 0x1e && rig.immune());
        // 1.5 s of immunity after a hit
        rig.tank.hit(robot);
        // This hit lands inside the 1.5 s immunity, so life stays at 80.
        rig.drainTank();
        assertEquals(80, me.myBlood);
        // Each round waits 1.6 s, just past the immunity, so hits take life to 60, 40 and 20. The
        // fifth hit below is the fatal one.
        for (int life = 60; life > 0; life -= 20) {
            advance(1600);
            rig.tank.hit(robot);
            final int expected = life;
            waitFor(() -> me.myBlood == expected && rig.immune());
        }
        advance(1600);
        rig.tank.hit(robot);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(GameStatus.GAME_STATUS_DIE, rig.app.gameStatus);
        // On death the life counter is already reset to full while the death dialog shows.
        assertEquals(100, me.myBlood);
        // the death dialog counts 5 s down; then 3 s of immunity
        advance(5200);
        assertFalse(dialog().isShowing());
        assertEquals(GameStatus.GAME_STATUS_PLAY, rig.app.gameStatus);
        assertTrue(rig.immune());
        // 3.2 s is past the 3 s respawn immunity; all five lights come back as 0x1f.
        advance(3200);
        assertFalse(rig.immune());
        waitFor(() -> rig.tank.lifeMask == 0x1f);
    }

    @Test
    public void refereeOnTheHostCountsDamageScoresAndKills() throws Exception {
        // Heal 1001 and skill shot 4013 in the first two slots.
        rig.equipSkills = "1001,4013,0,0,0,0";
        rig.start();
        // Opens a battle with this app as room host and rig.peer in the room. A first argument of
        // 1 gives the timed battle, and a last argument of true gives capture the flag.
        TankOperation play = rig.hostBattle(0, 3, false);
        PeerPhone peer = rig.peer;
        Player me = rig.me();
        // the peer's shot hits the host's tank: damage = attack x ratio x (1 - defence/100)
        peer.send(8, PlayRig.attackRecord(0x0201, "1.0"));
        rig.tank.hit(0x0201);
        waitFor(() -> peer.last(9) != null);
        // The ratio is 1.0, so damage is 30 × (1 − defence/100), truncated; e.g. defence 10 gives
        // 27.
        int damage = (int) (peer.attack * (1 - me.valueDefense / 100f));
        // The referee's row: attacker 2, victim 1 (the host), life left, no kill, no skill, and
        // the damage.
        assertEquals(result(2, 1, 100 - damage, 0, 0, "0", damage), peer.result(9));
        waitFor(() -> me.myBlood == 100 - damage && rig.tank.lifeMask == 0x1e);
        // the host's own heal (1001, once cooled down) gives back 20 % of full life
        advance(30100);
        v(play, R.id.play_skill_container).performClick();
        waitFor(() -> me.myBlood == 100 - damage + 20 && rig.tank.lifeMask == 0x1f);
        // its skill shot (4013) takes 40 % of the peer's full life
        v(play, R.id.play_refresh).performClick();
        advance(20100);
        v(play, R.id.play_skill_container).performClick();
        waitFor(() -> rig.tank.shots.size() == 1);
        // The peer's tank reports being hit by the host's shot, as packet 9 with the shot id.
        peer.reportHit(rig.tank.shots.get(0));
        waitFor(() -> peer.of(9).size() == 2);
        // 40 % of the peer's full life of 100 leaves 60, and the row names skill 4013.
        assertEquals(result(1, 2, 60, 0, 0, "4013", 40), peer.result(9));
        // then shoots the peer down; each hit scores 10 x damage, the kill 1000
        int myDamage = me.valueAttack;
        // The skill shot plus ceil(60 / myDamage) normal shots; e.g. attack 25 gives 1 + 3 = 4
        // shots.
        int shots = 1 + (60 + myDamage - 1) / myDamage;
        for (int shot = 2; shot <= shots; shot++) {
            // 5.1 s passes the fire cooldown before each shot.
            advance(5100);
            touch(v(play, R.id.play_fire), ACTION_DOWN);
            final int count = shot;
            waitFor(() -> rig.tank.shots.size() == count);
            // The host's shot ids carry its index 1 in the high byte.
            assertEquals(1, rig.tank.shots.get(shot - 1) >> 8);
            peer.reportHit(rig.tank.shots.get(shot - 1));
            waitFor(() -> peer.of(9).size() == count + 1);
        }
        // After the kill the victim's life reads full again: killed 1, combo 1, with the damage of
        // the last shot.
        assertEquals(result(1, 2, 100, 1, 1, "0", myDamage), peer.result(9));
        waitFor(() -> "1".equals(text(play, R.id.play_kill_count)));
        // 400 is 10 × 40 from the skill hit. shots − 2 normal hits score 10 × damage, and the
        // killing hit scores 1000; e.g. attack 25 gives 400 + 500 + 1000 = 1900.
        assertEquals(400 + (shots - 2) * myDamage * 10 + 1000, rig.app.score);
        // holding the rank button shows the players' ranking
        touch(v(play, R.id.play_zan), ACTION_DOWN);
        // The ranking is a popup window, shown only while the button is held; the release follows.
        assertTrue(shadowOf(rig.app).getLatestPopupWindow().isShowing());
        touch(v(play, R.id.play_zan), ACTION_UP);
    }

    @Test
    public void captureTheFlagScoresWhenATankPassesTheOtherTeamsFlag() throws Exception {
        // Rank is set before start(), as the rig's other inputs are.
        rig.rank = 2;
        rig.start();
        TankOperation play = rig.hostBattle(0, 3, true);
        // Capture the flag shows the team score label in place of the kill label.
        assertEquals(play.getString(R.string.Play_teamScore), text(play, R.id.play_kill_mode));
        // the flags light in their team's colour: a yellow, b blue
        UpanHost ours = rig.upan("AA:BB:CC:00:00:0A", "a");
        UpanHost theirs = rig.upan("AA:BB:CC:00:00:0B", "b");
        // 0xFFFF00 is yellow and 0x0000FF is blue, as 24-bit RGB.
        waitFor(() -> ours.color == 0xFFFF00 && theirs.color == 0x0000FF);
        // Our tank's id bytes pass the other team's flag.
        theirs.tankPassed(HexUtil.fromHex(rig.me().tankId));
        waitFor(() -> "1".equals(text(play, R.id.play_kill_count))
                && play.getString(R.string.Play_duoQi_Score).equals(text(play, R.id.play_shoot_desc)));
        // The score also goes to the room peer as packet 10, with duoQiScore in its text.
        waitFor(() -> rig.peer.last(10) != null && rig.peer.last(10).text.contains("duoQiScore"));
    }

    @Test
    public void aiFollowerMirrorsTheDriveTakesTheHitsAndItsLossEndsPlay() throws Exception {
        rig.start();
        TankOperation play = rig.tankAi();
        assertEquals(play.getString(R.string.play_tankAi_name), text(play, R.id.play_practice));
        int speed = rig.speed();
        touch(v(play, R.id.operation_up), ACTION_DOWN);
        rig.waitSpeed(speed, speed);
        // The follower's raw values are the driven speed passed through PlayRig.clamp.
        waitFor(() -> rig.follower.leftSpeed == PlayRig.clamp(speed) && rig.follower.rightSpeed == PlayRig.clamp(speed));
        touch(v(play, R.id.operation_up), ACTION_UP);
        // 100 is standstill in the raw values of both the tank and the follower.
        waitFor(() -> rig.follower.leftSpeed == 100 && rig.tank.leftSpeed == 100);
        touch(v(play, R.id.play_fire), ACTION_DOWN);
        waitFor(() -> rig.tank.shots.size() == 1 && rig.follower.shots.size() == 1);
        // the follower is hit by the player's shot (the hit banner's text stays once it has gone)
        rig.follower.hit(rig.app.practiceAttackId);
        waitFor(() -> rig.follower.lifeMask == 0x1e && rig.service.getAiTankLife() == 80
                && play.getString(R.string.PlayEnd_hits).equals(text(play, R.id.play_shoot_desc)));
        // and the player's tank by the follower's
        rig.tank.hit(rig.app.practiceAttackId);
        waitFor(() -> rig.tank.lifeMask == 0x1e && rig.me().myBlood == 80);
        // the follower switched off: its dialog leads back to the practice-or-battle page
        rig.switchOff(rig.follower);
        waitFor(() -> dialog() instanceof BluePopWindow, 10000);
        assertEquals(play.getString(R.string.Play_tankAi_follower_connect_success_disconnect), text(dialog(), R.id.pop_window_textview));
        dialog().findViewById(R.id.pop_window_exit).performClick();
        assertEquals(SelectPlayActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        // Leaving through the dialog turns AI mode off and clears the follower's address.
        assertFalse(rig.app.isTankAiMode);
        assertEquals("", rig.app.aiTankAddress);
    }

    @Test
    public void teamPracticeJoinsARoomFoundOnTheWifiAndShootsForItsReferee() throws Exception {
        // Team mode and Wi-Fi make practice look for a room.
        rig.teamMode = true;
        rig.start();
        rig.app.onWifi = true;
        PeerPhone room = new PeerPhone("host-" + rig.userName, "Rival");
        // host() waits until port 8865 is free, then accepts the app's connection on a daemon
        // thread.
        rig.peer = room.host();
        TankOperation play = rig.practice();
        // Version "5" is accepted here; "6" is refused in aRoomOfANewerVersionIsRefused.
        PeerPhone.advertiseRoom("5");
        // The app joins and sends its own player record as packet 2.
        waitFor(() -> room.last(2) != null);
        // the room answers the player with the room's list and the indexes
        String me = rig.me().uuid;
        JSONArray mine = new JSONArray(room.last(2).text);
        assertEquals(me, mine.getString(0));
        // In the record layout of player(), position 4 is the index; the host is index 1, with its
        // position 6 set to "1", and our record becomes index 2.
        JSONArray host = new JSONArray(room.player(0)).put(4, "1").put(6, "1");
        room.send(2, new JSONArray().put(host).put(mine.put(4, "2")).toString());
        // Packet 3 maps each uuid to its index.
        room.send(3, new JSONObject().put(me, 2).put(room.uuid, 1).toString());
        // In a room the rank button shows, and practice's label gives way to the multiplayer
        // container.
        waitFor(() -> v(play, R.id.play_zan).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v(play, R.id.play_practice).getVisibility());
        assertEquals(View.VISIBLE, v(play, R.id.play_multi_container).getVisibility());
        waitFor(() -> rig.app.getPlayers().size() == 2 && rig.me().playerIndex == 2);
        // a shot now goes to the room's referee as an attack record: index, sequence, 0, ratio
        touch(v(play, R.id.play_fire), ACTION_DOWN);
        waitFor(() -> room.last(8) != null && !rig.tank.shots.isEmpty());
        byte[] record = room.last(8).body;
        // The first two bytes of the attack record are the shot id; its high byte is our index 2.
        assertEquals((int) rig.tank.shots.get(0), ((record[0] & 0xff) << 8) | (record[1] & 0xff));
        assertEquals(2, record[0]);
        // Byte 2 is the 0, and the bytes after it are the ratio as text.
        assertEquals("1.0", new String(record, 3, record.length - 3));
        // hit by the host: the report goes to the referee, whose result sets the life
        advance(1600);
        // Id 0x0101 is the host, index 1, sequence 1.
        rig.tank.hit(0x0101);
        waitFor(() -> room.last(9) != null);
        // The hit report's body starts with that id's two bytes.
        assertEquals(Arrays.asList((byte) 1, (byte) 1), Arrays.asList(room.last(9).body[0], room.last(9).body[1]));
        // Life changes only with the referee's result: a row with life 70 drops one light and
        // starts immunity.
        room.send(9, "[[\"1\",\"2\",\"70\",\"0\",\"0\",\"0\",\"0\",\"30\"],[]]");
        waitFor(() -> rig.tank.lifeMask == 0x1e && rig.immune());
    }

    @Test
    public void pauseSlidesToExitWhoseSettingsSwitchToTheTrackball() throws Exception {
        // Saved trims: speed +3 and turn −3 split into left speed + 3 and right speed − 3 while
        // driving.
        rig.controlInfo = "{\"control_speed\":3,\"control_turn\":-3}";
        rig.start();
        TankOperation play = rig.practice();
        // the saved trims go with a moving pair only: released, the tank stops
        int speed = rig.speed();
        touch(v(play, R.id.operation_up), ACTION_DOWN);
        rig.waitSpeed(speed + 3, speed - 3);
        touch(v(play, R.id.operation_up), ACTION_UP);
        rig.waitSpeed(0, 0);
        View pause = v(play, R.id.play_pause);
        // The settings frame shows on a click and hides again by itself.
        pause.performClick();
        assertEquals(View.VISIBLE, v(play, R.id.setting_frame).getVisibility());
        waitFor(() -> v(play, R.id.setting_frame).getVisibility() == View.GONE);
        // slid to the end of its frame, the pause button opens the exit dialog
        touch(pause, ACTION_DOWN);
        // x = 5000 is far past the frame's end, so the slide reaches it whatever the frame's
        // width.
        touch(pause, ACTION_MOVE, 5000, 1);
        touch(pause, ACTION_UP, 5000, 1);
        Dialog exit = dialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.pop_window_setting).performClick();
        Dialog settings = dialog();
        settings.findViewById(R.id.ll_control_moder).performClick();
        // 700 ms passes before the settings are closed.
        advance(700);
        settings.findViewById(R.id.select_head_cancel_btn).performClick();
        // The mode switch swaps the keyboard for the trackball.
        assertEquals(View.VISIBLE, v(play, R.id.include_control_trackball).getVisibility());
        assertEquals(View.GONE, v(play, R.id.include_control_keyboard).getVisibility());
        // the trackball pushed to its rim straight up drives at full speed; let go, it stops
        View ball = v(play, R.id.include_control_trackball).findViewById(R.id.iv_move_circle);
        waitFor(() -> ball.getWidth() > 0);
        // Down low on the ball, then moved straight up to y = 0, its rim, giving full forward with
        // the same trims.
        touch(ball, ACTION_DOWN, 100, 300);
        touch(ball, ACTION_MOVE, 100, 0);
        rig.waitSpeed(speed + 3, speed - 3);
        touch(ball, ACTION_UP, 100, 0);
        rig.waitSpeed(0, 0);
        // The exit dialog from before is still usable and ends the game.
        exit.findViewById(R.id.pop_window_exit).performClick();
        assertEquals(GameStatus.GAME_STATUS_EXIT, rig.app.gameStatus);
        assertTrue(play.isFinishing());
    }

    @Test
    public void aLostTankEndsPlayThroughItsDialog() throws Exception {
        rig.start();
        TankOperation play = rig.practice();
        // The tank's loss can take a while to be noticed, so the wait allows 10 s.
        rig.switchOff(rig.tank);
        waitFor(() -> dialog() instanceof BluePopWindow && dialog().isShowing(), 10000);
        assertEquals(play.getString(R.string.Play_disconnectedYourTank), text(dialog(), R.id.pop_window_textview));
        dialog().findViewById(R.id.pop_window_exit).performClick();
        // Leaving goes back to the connecting page and finishes play.
        assertEquals(ConnectingCarActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertTrue(play.isFinishing());
    }

    @Test
    public void gameOverOpensTheResultsWithTheHonourList() throws Exception {
        rig.start();
        TankOperation play = rig.hostBattle(0, 1, false);
        PeerPhone peer = rig.peer;
        // Each hit gets a fresh sequence under the peer's index 2 (0x0201, 0x0202 and so on) until
        // the referee ends the game.
        for (int seq = 1; rig.app.gameStatus != GameStatus.GAME_STATUS_OVER; seq++) {
            // The result count is taken before sending, so the wait below needs a new result.
            final int results = peer.of(9).size();
            peer.send(8, PlayRig.attackRecord(0x0200 | seq, "1.0"));
            rig.tank.hit(0x0200 | seq);
            // counted and (but for the last) its 1.5 s of immunity begun
            waitFor(() -> peer.of(9).size() > results && (rig.immune() || rig.app.gameStatus == GameStatus.GAME_STATUS_OVER));
            // 1.6 s is past the 1.5 s immunity, so the next hit counts.
            advance(1600);
        }
        // Packet 12 carries the honour list to the peer.
        waitFor(() -> peer.last(12) != null);
        GameOverActivity over = rig.next(play, GameOverActivity.class);
        JSONArray honours = new JSONArray(peer.last(12).text);
        JSONArray winner = honours.getJSONArray(0);
        // The winner's row leads, starting with index 2, name Rival and the values "1" and "0".
        assertEquals(Arrays.asList("2", "Rival", "1", "0"), PlayRig.strings(winner).subList(0, 4));
        assertEquals(2, ((android.widget.ListView) over.findViewById(R.id.game_over_rank_listview)).getAdapter().getCount());
        JSONArray mine = honours.getJSONArray(1);
        // Gold is at position 8 and honour at 9 of our row, shown with a plus sign.
        assertEquals("+" + mine.getString(8), text(over, R.id.game_over_gold));
        assertEquals("+" + mine.getString(9), text(over, R.id.game_over_honour));
    }

    @Test
    public void aWonGamesRewardsReachTheAccountAndTheHomePage() throws Exception {
        rig.start();
        TankOperation play = rig.hostBattle(0, 1, false);
        // Fires until the referee's count of the peer's reported hits ends the game.
        for (int shot = 1; rig.app.gameStatus != GameStatus.GAME_STATUS_OVER; shot++) {
            final int count = shot;
            touch(v(play, R.id.play_fire), ACTION_DOWN);
            waitFor(() -> rig.tank.shots.size() == count);
            rig.peer.reportHit(rig.tank.shots.get(count - 1));
            waitFor(() -> rig.peer.of(9).size() >= count);
            // 5.1 s passes the fire cooldown before the next shot.
            advance(5100);
        }
        // the peer's app, shot down, asks the referee to end the game
        rig.peer.send(12, new byte[0]);
        GameOverActivity over = rig.next(play, GameOverActivity.class);
        // The results page gets the honour list as an intent extra; our row leads with index "1".
        JSONArray mine = new JSONArray(over.getIntent().getStringExtra("honourList")).getJSONArray(0);
        assertEquals("1", mine.getString(0));
        // The expected balance is 500 before the game plus the reward at position 8.
        String gold = String.valueOf(500 + mine.getInt(8));
        waitFor(() -> gold.equals(rig.app.getUserGold()));
        MainActivity home = rig.page(MainActivity.class, new android.content.Intent());
        // The home page formats gold with thousands separators, which are removed before
        // comparing.
        assertEquals(gold, text(home, R.id.textview_gold).replace(",", ""));
        assertEquals(mine.getString(9), rig.app.getUserHonour());
        // The first game and the single kill show on the home page.
        assertEquals("1", text(home, R.id.myinfo_firstgame));
        assertEquals("1", text(home, R.id.myinfo_kill_number));
    }

    @Test
    public void aTimedBattleEndsWhenItsClockRunsOut() throws Exception {
        rig.start();
        // A first argument of 1 opens a timed battle with its clock on screen.
        TankOperation play = rig.hostBattle(1, 1, false);
        assertEquals(View.VISIBLE, v(play, R.id.play_time_mode_con).getVisibility());
        advance(30500);
        String left = text(play, R.id.play_time_countdown_minute) + text(play, R.id.play_time_countdown_second);
        // The minute and second texts joined read 00:25 to 00:30 after 30.5 s, allowing for
        // rounding of the clock.
        assertTrue(left, left.matches("00:(2[5-9]|30)"));
        // Another 30 s runs the clock out and the game ends.
        advance(30000);
        waitFor(() -> rig.peer.last(12) != null);
        // nobody scored: the top list marks a draw (rule 1, draw 1)
        JSONArray first = new JSONArray(rig.peer.last(12).text).getJSONArray(0);
        // Positions 22 and 23 of the top row hold the rule and draw flags, both "1" when nobody
        // scored.
        assertEquals(Arrays.asList("1", "1"), PlayRig.strings(first).subList(22, 24));
        rig.next(play, GameOverActivity.class);
    }

    @Test
    public void drivenDistanceIsReportedEveryMinute() throws Exception {
        rig.start();
        // the phone is online: the system's sticky connectivity broadcast
        rig.app.sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        TankOperation play = rig.practice();
        touch(v(play, R.id.operation_up), ACTION_DOWN);
        // Drives until the command builder counts more than 3, allowing 10 s.
        waitFor(() -> rig.service.getCommandBuilder().getDistance() > 3, 10000);
        touch(v(play, R.id.operation_up), ACTION_UP);
        int driven = rig.service.getCommandBuilder().getDistance();
        // the report runs on its own java.util.Timer, every 60 s of real time
        waitFor(() -> AppTestSupport.backend().userState(rig.userName).getDouble("tank_distance") > 0, 65000);
        assertEquals(driven, AppTestSupport.backend().userState(rig.userName).getDouble("tank_distance"), 0.0);
        waitFor(() -> Double.parseDouble(rig.app.getTankDistance()) == driven);
        // After a report the builder's distance restarts from 0, and the app's total holds what
        // was sent.
        assertEquals(0, rig.service.getCommandBuilder().getDistance());
    }

    @Test
    public void gamepadDrivesFiresAndAsksForSkills() throws Exception {
        rig.start();
        rig.practice();
        int speed = rig.speed();
        PadServiceBinder pad = PadServiceBinder.getInstance(rig.app);
        // The pad binder accepts the key event and returns true.
        assertTrue(pad.injectKeyDown(1, KeyEvent.KEYCODE_DPAD_UP));
        rig.waitSpeed(speed, speed);
        pad.injectKeyUp(1, KeyEvent.KEYCODE_DPAD_UP);
        rig.waitSpeed(0, 0);
        // The right stick fully left turns on the spot like the left arrow, at −55 and 55.
        pad.injectRightStick(1, -1f, 0f);
        rig.waitSpeed(-55, 55);
        pad.injectRightStick(1, 0f, 0f);
        rig.waitSpeed(0, 0);
        // the trigger fires only pressed fully
        pad.injectKeyPressure(1, KeyEvent.KEYCODE_BUTTON_R2, 0.5f);
        rig.drainTank();
        assertTrue(rig.tank.shots.isEmpty());
        pad.injectKeyPressure(1, KeyEvent.KEYCODE_BUTTON_R2, 1f);
        waitFor(() -> rig.tank.shots.size() == 1);
        // the skill button: practice has no skills, it says so
        pad.injectKeyDown(1, KeyEvent.KEYCODE_BUTTON_A);
        // idle() lets the toast be posted before it is read.
        PlayRig.idle();
        assertEquals(rig.selectPlay.getString(R.string.Play_useTheSkillInBattleMode), PlayRig.toast());
    }

    @Test
    public void firstRunGuidesShowOnceAndDriveTheTank() throws Exception {
        // Eight guide flags; "1" marks a guide as done, so the first three are skipped.
        rig.guides = "[\"1\",\"1\",\"1\",\"0\",\"0\",\"0\",\"0\",\"0\"]";
        rig.equipSkills = "1012,5006,0,0,0,0";
        rig.start();
        rig.practice();
        int speed = rig.speed();
        // guide 3: each step slides in (1.1 s) and takes a hold of over 300 ms; its arrows drive the tank
        advance(400);
        Dialog guide = dialog();
        assertTrue(guide instanceof GuideDialog);
        View up = guide.findViewById(R.id.guide_operation_up);
        View right = guide.findViewById(R.id.guide_operation_right);
        // 1.5 s is past each step's 1.1 s slide-in.
        advance(1500);
        touch(up, ACTION_DOWN);
        rig.waitSpeed(speed, speed);
        // 350 ms exceeds the 300 ms hold that a step needs; the arrow also drives the tank until
        // it is released.
        PlayRig.hold(up, 350);
        rig.waitSpeed(0, 0);
        // The down and left steps follow, each shown only after the step before it.
        for (int step : new int[] {R.id.guide_operation_down, R.id.guide_operation_left}) {
            advance(1500);
            assertEquals(View.VISIBLE, guide.findViewById(step).getVisibility());
            PlayRig.hold(guide.findViewById(step), 350);
        }
        // the boost (a double tap), then the challenge: a circle (up and right held over 1 s)
        advance(1500);
        touch(up, ACTION_DOWN);
        touch(up, ACTION_UP);
        touch(up, ACTION_DOWN);
        touch(up, ACTION_UP);
        // 1.6 s passes after the double tap before the challenge button is used.
        advance(1600);
        guide.findViewById(R.id.guide_btn_challenge).performClick();
        advance(1000);
        assertEquals(View.VISIBLE, right.getVisibility());
        touch(right, ACTION_DOWN);
        // Right stays down while up is held for 1.1 s, more than the 1 s the circle needs.
        PlayRig.hold(up, 1100);
        assertTrue(dialog() instanceof CompleteTaskDialog);
        dialog().findViewById(R.id.guide_btn_challenge).performClick();
        touch(right, ACTION_UP);
        guide.findViewById(R.id.guide_skip_con).performClick();
        assertFalse(guide.isShowing());
        // Skipping stores guide 3 as done in the saved flags.
        assertEquals("1", new JSONArray(AccountStore.getPlain("user_guide")).getString(3));
        // in a battle: guide 5 (the skill button) at the start, guide 7 at the first hit
        rig.close();
        // The rig is reused for a battle after close().
        rig.hostBattle(0, 3, false);
        advance(400);
        dialog().findViewById(R.id.guide_btn_next).performClick();
        advance(1000);
        assertTrue(dialog() instanceof SkillGuideDialog);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.guide_skill_use_tip).getVisibility());
        dialog().findViewById(R.id.guide_btn_next).performClick();
        rig.peer.send(8, PlayRig.attackRecord(0x0201, "1.0"));
        rig.tank.hit(0x0201);
        // The first hit in the battle opens guide 7, the hit guide.
        waitFor(() -> dialog() instanceof BeShootGuideDialog);
        dialog().findViewById(R.id.guide_btn_next).performClick();
        // Flags 3, 5 and 7 are now done as well.
        assertEquals("[\"1\",\"1\",\"1\",\"1\",\"0\",\"1\",\"0\",\"1\"]", AccountStore.getPlain("user_guide"));
    }

    @Test
    public void aRoomOfANewerVersionIsRefused() throws Exception {
        rig.teamMode = true;
        rig.start();
        rig.app.onWifi = true;
        TankOperation play = rig.practice();
        // The advertised version "6" is refused, with a confirm dialog and no link opened to the
        // room.
        PeerPhone.advertiseRoom("6");
        waitFor(() -> dialog() instanceof ConfirmDialog);
        assertEquals(play.getString(R.string.Host_yourVersionIsTooLowcanNotParticipateIncombat),
                text(dialog(), R.id.common_dialog_text_content));
        // no link was opened to it
        assertFalse(rig.service.peers.containsKey("127.0.0.1"));
    }

    /**
     * Short view lookup for the tests.
     */
    private static View v(android.app.Activity page, int id) {
        return page.findViewById(id);
    }

    /** A referee result row as its receivers get it: attacker, victim, life, killed, combo, skill, damage. */
    private static String result(int attacker, int victim, int life, int killed, int combo, String skill, int damage) {
        // The fixed "0" sits between killed and combo, so each row holds eight strings; e.g.
        // result(2, 1, 73, 0, 0, "0", 27) gives ["2","1","73","0","0","0","0","27"].
        return new JSONArray(Arrays.asList(String.valueOf(attacker), String.valueOf(victim), String.valueOf(life),
                String.valueOf(killed), "0", String.valueOf(combo), skill, String.valueOf(damage))).toString();
    }
}
