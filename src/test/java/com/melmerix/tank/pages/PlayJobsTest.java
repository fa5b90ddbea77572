package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.R;
import com.melmerix.tank.data.GameStatus;
import com.ngds.pad.PadServiceBinder;

import java.util.Arrays;
import java.util.List;

import com.melmerix.tank.model.Player;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    private final PlayRig rig = new PlayRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void arrowsDriveWithBoostInTheLeftHandSetAndReleaseStops() throws Exception {
        rig.controlInfo = "{\"control_habit\":false}";
        rig.start();
        TankOperation play = rig.practice();
        int speed = rig.app.getPlayer().valueSpeed;
        assertEquals(View.GONE, play.findViewById(R.id.rl_control_right).getVisibility());
        View up = play.findViewById(R.id.operation_up1);
        View left = play.findViewById(R.id.operation_left1);
        PlayRig.touch(up, MotionEvent.ACTION_DOWN);
        rig.waitSpeed(speed, speed);
        PlayRig.touch(left, MotionEvent.ACTION_DOWN);
        rig.waitSpeed((int) (speed * 0.6f), (int) (speed * 1.4f));
        PlayRig.touch(left, MotionEvent.ACTION_UP);
        rig.waitSpeed(speed, speed);
        PlayRig.touch(up, MotionEvent.ACTION_UP);
        rig.waitSpeed(0, 0);
        // a second press within 300 ms (wall clock) boosts; the release between them may take
        // longer on a busy machine (it asks for a garbage collection), then the tap is tried again
        boolean tapped = false;
        while (!tapped) {
            long first = System.currentTimeMillis();
            PlayRig.touch(up, MotionEvent.ACTION_DOWN);
            PlayRig.touch(up, MotionEvent.ACTION_UP);
            PlayRig.touch(up, MotionEvent.ACTION_DOWN);
            tapped = System.currentTimeMillis() - first <= 300;
            int expected = tapped ? (int) (speed * 1.4f) : speed;
            rig.waitSpeed(expected, expected);
            PlayRig.touch(up, MotionEvent.ACTION_UP);
            rig.waitSpeed(0, 0);
        }
        PlayRig.touch(left, MotionEvent.ACTION_DOWN);
        rig.waitSpeed(-55, 55);
        PlayRig.touch(left, MotionEvent.ACTION_UP);
        rig.waitSpeed(0, 0);
    }

    @Test
    public void fireShootsWithRecoilThenCoolsDown() throws Exception {
        rig.start();
        TankOperation play = rig.practice();
        View fire = play.findViewById(R.id.play_fire);
        PlayRig.touch(fire, MotionEvent.ACTION_DOWN);
        PlayRig.waitFor(() -> rig.tank.shots.size() == 1);
        assertEquals(rig.app.currentLevel, (int) rig.tank.shots.get(0));
        PlayRig.advance(400);
        PlayRig.waitFor(() -> rig.tank.gunState == 0 && rig.tank.leftSpeed == 100);
        String sent = String.join(" ", rig.frames());
        assertTrue(sent, sent.matches(".*cc0202[0-9a-f]{4}ee cc03020401ee cc01020000ee.*cc0102bcbcee.*cc03020400ee.*"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_fire_shadow).getVisibility());
        PlayRig.touch(fire, MotionEvent.ACTION_DOWN);
        PlayRig.advance(1000);
        rig.drainTank();
        assertEquals(1, rig.tank.shots.size());
        PlayRig.advance(4100);
        assertEquals(View.GONE, play.findViewById(R.id.play_fire_shadow).getVisibility());
        PlayRig.touch(fire, MotionEvent.ACTION_DOWN);
        PlayRig.waitFor(() -> rig.tank.shots.size() == 2);
    }

    @Test
    public void hitsCostLifeUntilDeathThenTheTankRespawnsImmune() throws Exception {
        rig.start();
        TankOperation play = rig.practice();
        int robot = (rig.app.currentLevel + 1) & 0xfff;
        rig.tank.hit(robot);
        PlayRig.waitFor(() -> rig.app.getPlayer().myBlood == 80 && rig.tank.lifeMask == 0x1e
                && rig.service.getCommandBuilder().getRightScale() <= 0);
        // 1.5 s of immunity after a hit
        rig.tank.hit(robot);
        rig.drainTank();
        assertEquals(80, rig.app.getPlayer().myBlood);
        for (int life = 60; life > 0; life -= 20) {
            PlayRig.advance(1600);
            rig.tank.hit(robot);
            final int expected = life;
            PlayRig.waitFor(() -> rig.app.getPlayer().myBlood == expected
                    && rig.service.getCommandBuilder().getRightScale() <= 0);
        }
        PlayRig.advance(1600);
        rig.tank.hit(robot);
        PlayRig.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GameStatus.GAME_STATUS_DIE, rig.app.gameSettings);
        assertEquals(100, rig.app.getPlayer().myBlood);
        PlayRig.advance(5200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GameStatus.GAME_STATUS_PLAY, rig.app.gameSettings);
        assertTrue(rig.service.getCommandBuilder().getRightScale() <= 0);
        PlayRig.advance(3200);
        assertEquals(1.0f, rig.service.getCommandBuilder().getRightScale(), 0f);
        PlayRig.waitFor(() -> rig.tank.lifeMask == 0x1f);
    }

    @Test
    public void gamepadDrivesAndFires() throws Exception {
        rig.start();
        rig.practice();
        int speed = rig.app.getPlayer().valueSpeed;
        PadServiceBinder pad = PadServiceBinder.getInstance(rig.app);
        assertTrue(pad.injectKeyDown(1, android.view.KeyEvent.KEYCODE_DPAD_UP));
        rig.waitSpeed(speed, speed);
        pad.injectKeyUp(1, android.view.KeyEvent.KEYCODE_DPAD_UP);
        rig.waitSpeed(0, 0);
        pad.injectRightStick(1, -1f, 0f);
        rig.waitSpeed(-55, 55);
        pad.injectRightStick(1, 0f, 0f);
        rig.waitSpeed(0, 0);
        pad.injectKeyPressure(1, android.view.KeyEvent.KEYCODE_BUTTON_R2, 0.5f);
        rig.drainTank();
        assertTrue(rig.tank.shots.isEmpty());
        pad.injectKeyPressure(1, android.view.KeyEvent.KEYCODE_BUTTON_R2, 1f);
        PlayRig.waitFor(() -> rig.tank.shots.size() == 1);
    }

    @Test
    public void aiFollowerMirrorsTheDriveAndTakesTheHits() throws Exception {
        rig.start();
        TankOperation play = rig.tankAi();
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_practice).getVisibility());
        int speed = rig.app.getPlayer().valueSpeed;
        View up = play.findViewById(R.id.operation_up);
        PlayRig.touch(up, MotionEvent.ACTION_DOWN);
        rig.waitSpeed(speed, speed);
        PlayRig.waitFor(() -> rig.follower.leftSpeed == PlayRig.clamp(speed) && rig.follower.rightSpeed == PlayRig.clamp(speed));
        PlayRig.touch(up, MotionEvent.ACTION_UP);
        PlayRig.waitFor(() -> rig.follower.leftSpeed == 100 && rig.tank.leftSpeed == 100);
        PlayRig.touch(play.findViewById(R.id.play_fire), MotionEvent.ACTION_DOWN);
        PlayRig.waitFor(() -> rig.tank.shots.size() == 1 && rig.follower.shots.size() == 1);
        // the follower is hit by the player's shot, the player's tank by the follower's
        rig.follower.hit(rig.app.currentLevel);
        // the hit banner (its text stays once it has gone)
        PlayRig.waitFor(() -> rig.follower.lifeMask == 0x1e && rig.service.getSpawnIndex() == 80
                && play.getString(R.string.PlayEnd_hits).equals(PlayRig.text(play, R.id.play_shoot_desc)));
        rig.tank.hit(rig.app.currentLevel);
        PlayRig.waitFor(() -> rig.tank.lifeMask == 0x1e && rig.app.getPlayer().myBlood == 80);
    }

    @Test
    public void skillsArePickedUsedAndCoolDownWithUsesLeft() throws Exception {
        rig.equipSkills = "1012,5006,1005,0,0,0";
        rig.start();
        TankOperation play = rig.tankAi();
        int speed = rig.app.getPlayer().valueSpeed;
        View skill = play.findViewById(R.id.play_skill_container);
        android.widget.TextView left = play.findViewById(R.id.play_skill_num);
        assertEquals("6", left.getText().toString());
        skill.performClick();
        assertEquals(play.getString(R.string.PlaySkill_skillsInThecooling), PlayRig.toast());
        PlayRig.advance(7100);
        skill.performClick();
        assertEquals("5", left.getText().toString());
        assertEquals(1.5f, rig.service.getCommandBuilder().getScale(), 0f);
        assertEquals(1.5f, rig.service.getCommandBuilder().getLeftTrim(), 0f);
        PlayRig.touch(play.findViewById(R.id.operation_up), MotionEvent.ACTION_DOWN);
        rig.waitSpeed((int) (speed * 1.5f), (int) (speed * 1.5f));
        PlayRig.touch(play.findViewById(R.id.operation_up), MotionEvent.ACTION_UP);
        // the effect lasts changeTime (5 s)
        PlayRig.advance(6000);
        assertEquals(1.0f, rig.service.getCommandBuilder().getScale(), 0f);
        // switch to the picker skill and pick 1005 (immunity) from it
        play.findViewById(R.id.play_refresh).performClick();
        PlayRig.advance(8100);
        skill.performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        PlayRig.waitFor(() -> ((android.view.ViewGroup) picker.findViewById(R.id.hufeng_horizontalScrollView)).getChildCount() == 2);
        android.view.ViewGroup list = picker.findViewById(R.id.hufeng_horizontalScrollView);
        list.getChildAt(1).findViewById(R.id.item_skill_logo).performClick();
        assertTrue(rig.service.getCommandBuilder().getRightScale() <= 0);
        assertEquals("4", left.getText().toString());
    }

    @Test
    public void refereeOnTheHostCountsDamageScoresAndKills() throws Exception {
        rig.start();
        TankOperation play = rig.hostBattle(3, false);
        PeerPhone peer = rig.peer;
        Player me = rig.app.getPlayer();
        // the peer shoots and the host's tank reports the hit: damage = attack x ratio x (1 - defence/100)
        peer.send(8, PlayRig.attackRecord(0x0201, "1.0"));
        rig.tank.hit(0x0201);
        PlayRig.waitFor(() -> peer.last(9) != null);
        int damage = (int) (peer.attack * (1 - me.valueDefense / 100f));
        JSONArray hit = new JSONArray(peer.last(9).text).getJSONArray(0);
        assertEquals("[\"2\",\"1\",\"" + (100 - damage) + "\",\"0\",\"0\",\"0\",\"0\",\"" + damage + "\"]", hit.toString());
        PlayRig.waitFor(() -> me.myBlood == 100 - damage && rig.tank.lifeMask == 0x1e);
        // the host shoots the peer down; each hit scores 10 x damage, the kill 1000
        int myDamage = me.valueAttack;
        int shots = (100 + myDamage - 1) / myDamage;
        for (int shot = 1; shot <= shots; shot++) {
            PlayRig.advance(5100);
            PlayRig.touch(play.findViewById(R.id.play_fire), MotionEvent.ACTION_DOWN);
            final int count = shot;
            PlayRig.waitFor(() -> rig.tank.shots.size() == count);
            int id = rig.tank.shots.get(shot - 1);
            assertEquals(1, id >> 8);
            peer.send(9, new byte[] {(byte) (id >> 8), (byte) id});
            PlayRig.waitFor(() -> peer.of(9).size() == count + 1);
        }
        JSONArray kill = new JSONArray(peer.last(9).text);
        assertEquals("[\"1\",\"2\",\"100\",\"1\",\"0\",\"1\",\"0\",\"" + myDamage + "\"]", kill.getJSONArray(0).toString());
        PlayRig.waitFor(() -> "1".equals(PlayRig.text(play, R.id.play_kill_count)));
        assertEquals((shots - 1) * myDamage * 10 + 1000, rig.app.score);
        // holding the rank button shows the players by kills
        PlayRig.touch(play.findViewById(R.id.play_zan), MotionEvent.ACTION_DOWN);
        assertTrue(org.robolectric.Shadows.shadowOf(rig.app).getLatestPopupWindow().isShowing());
        PlayRig.touch(play.findViewById(R.id.play_zan), MotionEvent.ACTION_UP);
    }

    @Test
    public void gameOverOpensTheResultsWithTheHonourList() throws Exception {
        rig.start();
        TankOperation play = rig.hostBattle(1, false);
        PeerPhone peer = rig.peer;
        Player me = rig.app.getPlayer();
        for (int seq = 1; rig.app.gameSettings != GameStatus.GAME_STATUS_OVER; seq++) {
            final int results = peer.of(9).size();
            peer.send(8, PlayRig.attackRecord(0x0200 | seq, "1.0"));
            rig.tank.hit(0x0200 | seq);
            // counted, and (unless it was the last) the 1.5 s immunity after it has begun
            PlayRig.waitFor(() -> peer.of(9).size() > results && (rig.service.getCommandBuilder().getRightScale() <= 0
                    || rig.app.gameSettings == GameStatus.GAME_STATUS_OVER));
            PlayRig.advance(1600);
        }
        PlayRig.waitFor(() -> peer.last(12) != null);
        GameOverActivity over = rig.next(play, GameOverActivity.class);
        JSONArray honours = new JSONArray(peer.last(12).text);
        assertEquals(2, honours.length());
        // the winner first: 1 kill, no death, first place (gold 10 + 100 perfect + 30 killed without dying)
        JSONArray winner = honours.getJSONArray(0);
        assertEquals(Arrays.asList("2", "Rival", "1", "0"), Arrays.asList(winner.getString(0), winner.getString(1), winner.getString(2), winner.getString(3)));
        assertEquals(2, ((android.widget.ListView) over.findViewById(R.id.game_over_rank_listview)).getAdapter().getCount());
        JSONArray mine = honours.getJSONArray(1);
        assertEquals("+" + mine.getString(8), PlayRig.text(over, R.id.game_over_gold));
        assertEquals("+" + mine.getString(9), PlayRig.text(over, R.id.game_over_honour));
    }

    @Test
    public void pauseSlidesToExitWhoseSettingsSwitchToTheTrackball() throws Exception {
        rig.start();
        TankOperation play = rig.practice();
        View pause = play.findViewById(R.id.play_pause);
        pause.performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.setting_frame).getVisibility());
        PlayRig.waitFor(() -> play.findViewById(R.id.setting_frame).getVisibility() == View.GONE);
        // slide the pause button to the end of its frame
        PlayRig.touch(pause, MotionEvent.ACTION_DOWN);
        PlayRig.touch(pause, MotionEvent.ACTION_MOVE, 5000, 1);
        PlayRig.touch(pause, MotionEvent.ACTION_UP, 5000, 1);
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.pop_window_setting).performClick();
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.ll_control_moder).performClick();
        PlayRig.advance(700);
        settings.findViewById(R.id.select_head_cancel_btn).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.include_control_trackball).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.include_control_keyboard).getVisibility());
        // the trackball: pushed to its rim straight up drives at full speed, let go it stops
        int speed = rig.app.getPlayer().valueSpeed;
        View ball = play.findViewById(R.id.include_control_trackball).findViewById(R.id.iv_move_circle);
        PlayRig.waitFor(() -> ball.getWidth() > 0);
        PlayRig.touch(ball, MotionEvent.ACTION_DOWN, 100, 300);
        PlayRig.touch(ball, MotionEvent.ACTION_MOVE, 100, 0);
        rig.waitSpeed(speed, speed);
        PlayRig.touch(ball, MotionEvent.ACTION_UP, 100, 0);
        rig.waitSpeed(0, 0);
        // leaving: the exit button ends the game and the page
        exit.findViewById(R.id.pop_window_exit).performClick();
        assertEquals(GameStatus.GAME_STATUS_EXIT, rig.app.gameSettings);
        assertTrue(play.isFinishing());
    }

    @Test
    public void aLostTankEndsPlayThroughItsDialog() throws Exception {
        rig.start();
        TankOperation play = rig.practice();
        // switched off: the link drops and the retries during play get no answer
        org.robolectric.shadows.ShadowBluetoothDevice device = org.robolectric.shadow.api.Shadow.extract(rig.tank.device);
        device.setGattConnectionInterceptor(gatt -> { });
        rig.tank.disconnect();
        PlayRig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.melmerix.tank.dialog.BluePopWindow
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        android.app.Dialog lost = ShadowDialog.getLatestDialog();
        assertEquals(play.getString(R.string.Play_disconnectedYourTank), PlayRig.text(lost, R.id.pop_window_textview));
        lost.findViewById(R.id.pop_window_exit).performClick();
        assertEquals(ConnectingCarActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertTrue(play.isFinishing());
    }

    @Test
    public void drivenDistanceIsReportedEveryMinute() throws Exception {
        rig.start();
        // the phone is online: the system's sticky connectivity broadcast
        rig.app.sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        TankOperation play = rig.practice();
        PlayRig.touch(play.findViewById(R.id.operation_up), MotionEvent.ACTION_DOWN);
        PlayRig.waitFor(() -> rig.service.getCommandBuilder().getDistance() > 3, 10000);
        PlayRig.touch(play.findViewById(R.id.operation_up), MotionEvent.ACTION_UP);
        int driven = rig.service.getCommandBuilder().getDistance();
        // the report runs on its own timer, every 60 s of real time
        PlayRig.waitFor(() -> AppTestSupport.backend().userState(rig.userName).getDouble("tank_distance") > 0, 65000);
        assertEquals(driven, AppTestSupport.backend().userState(rig.userName).getDouble("tank_distance"), 0.0);
        PlayRig.waitFor(() -> Double.parseDouble(rig.app.getTankDistance()) == driven);
        assertEquals(0, rig.service.getCommandBuilder().getDistance());
    }

    @Test
    public void firstRunGuidesShowOnceAndDriveTheTank() throws Exception {
        rig.guides = "[\"1\",\"1\",\"1\",\"0\",\"0\",\"0\",\"0\",\"0\"]";
        rig.equipSkills = "1012,5006,0,0,0,0";
        rig.start();
        rig.practice();
        int speed = rig.app.getPlayer().valueSpeed;
        // guide 3: the practice walk-through; its arrows drive the real tank
        PlayRig.advance(400);
        android.app.Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof com.melmerix.tank.dialog.guide.GuideDialog);
        View up = guide.findViewById(R.id.guide_operation_up);
        View down = guide.findViewById(R.id.guide_operation_down);
        View left = guide.findViewById(R.id.guide_operation_left);
        View right = guide.findViewById(R.id.guide_operation_right);
        // each step slides in (1.1 s), then takes a hold of over 300 ms
        PlayRig.advance(1500);
        PlayRig.touch(up, MotionEvent.ACTION_DOWN);
        rig.waitSpeed(speed, speed);
        PlayRig.hold(up, 350);
        rig.waitSpeed(0, 0);
        for (View step : new View[] {down, left}) {
            PlayRig.advance(1500);
            assertEquals(View.VISIBLE, step.getVisibility());
            PlayRig.hold(step, 350);
        }
        // boost: a double tap, then the challenge: a circle (up held, right held over 1 s)
        PlayRig.advance(1500);
        assertEquals(View.VISIBLE, up.getVisibility());
        PlayRig.touch(up, MotionEvent.ACTION_DOWN);
        PlayRig.touch(up, MotionEvent.ACTION_UP);
        PlayRig.touch(up, MotionEvent.ACTION_DOWN);
        PlayRig.touch(up, MotionEvent.ACTION_UP);
        PlayRig.advance(1600);
        guide.findViewById(R.id.guide_btn_challenge).performClick();
        PlayRig.advance(1000);
        assertEquals(View.VISIBLE, right.getVisibility());
        PlayRig.touch(right, MotionEvent.ACTION_DOWN);
        PlayRig.hold(up, 1100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.melmerix.tank.dialog.guide.CompleteTaskDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_btn_challenge).performClick();
        PlayRig.touch(right, MotionEvent.ACTION_UP);
        guide.findViewById(R.id.guide_skip_con).performClick();
        assertFalse(guide.isShowing());
        assertEquals("1", new JSONArray(com.melmerix.tank.util.AccountStore.getPlain("user_guide")).getString(3));
        // in a battle: guide 5 (the skill button) at the start, guide 7 at the first hit
        rig.close();
        rig.hostBattle(3, false);
        java.lang.reflect.Field fss = com.melmerix.tank.net2.SocketServer.class.getDeclaredField("serverSocket"); fss.setAccessible(true);
        java.lang.reflect.Field fin = com.melmerix.tank.net2.SocketServer.class.getDeclaredField("instance"); fin.setAccessible(true);
        System.out.println("DBG1 server=" + fss.get(fin.get(null)));
        PlayRig.advance(400);
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_btn_next).performClick();
        PlayRig.advance(1000);
        android.app.Dialog skillGuide = ShadowDialog.getLatestDialog();
        assertTrue(skillGuide instanceof com.melmerix.tank.dialog.guide.SkillGuideDialog);
        assertEquals(View.VISIBLE, skillGuide.findViewById(R.id.guide_skill_use_tip).getVisibility());
        skillGuide.findViewById(R.id.guide_btn_next).performClick();
        System.out.println("DBG2 server=" + fss.get(fin.get(null)));
        rig.peer.send(8, PlayRig.attackRecord(0x0201, "1.0"));
        Thread.sleep(500);
        java.lang.reflect.Field fcs = com.melmerix.tank.net2.SocketServer.class.getDeclaredField("clientSockets"); fcs.setAccessible(true);
        java.lang.reflect.Field fpa = com.melmerix.tank.skill.TankServerLogic.class.getDeclaredField("pendingAttacks"); fpa.setAccessible(true);
        System.out.println("DBG3 clients=" + fcs.get(fin.get(null)) + " pending=" + fpa.get(rig.service.peerManager) + " players=" + rig.app.getPlayers().keySet() + " peerOpen=" + rig.peer.connected());
        rig.tank.hit(0x0201);
        PlayRig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.melmerix.tank.dialog.guide.BeShootGuideDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_btn_next).performClick();
        assertEquals("[\"1\",\"1\",\"1\",\"1\",\"0\",\"1\",\"0\",\"1\"]", com.melmerix.tank.util.AccountStore.getPlain("user_guide"));
    }

    @Test
    public void teamPracticeJoinsARoomFoundOnTheWifi() throws Exception {
        rig.teamMode = true;
        rig.start();
        rig.app.isDebug = true;
        PeerPhone room = new PeerPhone("host-" + rig.userName, "Rival");
        rig.peer = room.host();
        TankOperation play = rig.practice();
        PeerPhone.advertiseRoom("Rival", "5", "1");
        PlayRig.waitFor(() -> room.last(2) != null);
        // the room answers the player with the room's list and the indexes
        String me = rig.app.getPlayer().uuid;
        JSONArray mine = new JSONArray(room.last(2).text);
        assertEquals(me, mine.getString(0));
        room.index = 1;
        JSONArray host = new JSONArray(room.player(0));
        host.put(6, "1");
        mine.put(4, "2");
        room.send(2, new JSONArray().put(host).put(mine).toString());
        room.send(3, new org.json.JSONObject().put(me, 2).put(room.uuid, 1).toString());
        PlayRig.waitFor(() -> play.findViewById(R.id.play_zan).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, play.findViewById(R.id.play_practice).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_multi_container).getVisibility());
        assertEquals(2, rig.app.getPlayers().size());
        PlayRig.waitFor(() -> rig.app.getPlayer().playerIndex == 2);
    }

    @Test
    public void aRoomOfANewerVersionIsRefused() throws Exception {
        rig.teamMode = true;
        rig.start();
        rig.app.isDebug = true;
        TankOperation play = rig.practice();
        PeerPhone.advertiseRoom("Rival", "6", "1");
        PlayRig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.melmerix.tank.dialog.ConfirmDialog);
        assertEquals(play.getString(R.string.Host_yourVersionIsTooLowcanNotParticipateIncombat),
                PlayRig.text(ShadowDialog.getLatestDialog(), R.id.common_dialog_text_content));
        assertFalse(rig.service.peers.containsKey("127.0.0.1"));
    }
}
