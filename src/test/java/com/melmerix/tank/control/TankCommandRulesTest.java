/*
 * Checks the tank protocol as the phone produces it: CommandBuilder's hex command frames,
 * SpeedSendTask's timed repeat of a move against a TankService whose send is overridden, and
 * YModemSender's firmware blocks, driven one receiver answer at a time through onData. The frame
 * test changes the shared TankApplication's players and practice id, and clears the players again
 * at its end. The YModem test writes a 200-byte random file named tank.bin, then pops each frame
 * the sender writes from RecordingService in order. Every expected frame must therefore be taken
 * off the list before the next answer is fed.
 */
package com.melmerix.tank.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.HexUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tank's command frames (CommandBuilder), the repeat of a held move, and the YModem blocks of a firmware update. */
@RunWith(RobolectricTestRunner.class)
public class TankCommandRulesTest {
    /**
     * Single-byte YModem control codes that the receiver answers with or the sender writes; C is
     * the receiver's request for CRC-mode blocks.
     */
    private static final int SOH = 1, EOT = 4, ACK = 6, NAK = 0x15, C = 'C';

    /** Motors (speed + 100 in 0..200), lights, shots and UPAN commands as CC cmd len payload EE. */
    @Test
    public void commandFrames() {
        TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();
        CommandBuilder commands = new CommandBuilder();
        // Worked example of the rule above: 50 + 100 = 150 = 0x96 and -50 + 100 = 50 = 0x32. On
        // the next line, 150 and -150 give 250 and -50, which are held at the ends of the range as
        // c8 (200) and 00.
        assertEquals("cc01029632ee", commands.buildMoveCommand(50, -50, false).toLowerCase());
        assertEquals("cc0102c800ee", commands.buildMoveCommand(150, -150, false).toLowerCase());
        // setScale stays in effect on this builder. The expected c8 64 matches 200 * 0.5 + 100 =
        // 200 and 0 + 100 = 100, and the center frame below is 100 (0x64) on both motors.
        commands.setScale(0.5f);
        assertEquals("cc0102c864ee", commands.buildMoveCommand(200, 0, false).toLowerCase());
        assertEquals("cc01026464ee", commands.buildCenterCommand().toLowerCase());
        // The 0.5 scale set above does not affect this frame: 175 + 100 = 275 is held at 200 (c8),
        // and -75 + 100 = 25 gives 0x19.
        assertEquals("cc0102c819ee", commands.buildPositionCommand(175, -75).toLowerCase());
        assertEquals("cc0302011fee", commands.buildSelectCommand(0).toLowerCase());
        assertEquals("cc0302011cee", commands.buildSelectCommand(2).toLowerCase());
        assertEquals("cc03020100ee", commands.buildSelectCommand(5).toLowerCase());
        assertEquals("cc03020401ee", commands.buildLevelCommand(1).toLowerCase());
        assertEquals("cc03020203ee", commands.buildModeCommand(3).toLowerCase());
        assertEquals("cc320420ff0000ee", commands.buildColorCommand(1).toLowerCase());
        // Commands without a payload carry length 00; enable and disable share command 30, with
        // the one-byte payload 01 or 00.
        assertEquals("cc0800ee cc0b00ee cc0500ee ccfe00ee cc3600ee cc300101ee cc300100ee", String.join(" ",
                commands.buildStatusCommand(), commands.buildReloadCommand(), commands.buildQueryCommand(),
                commands.buildPingCommand(), commands.buildStopCommand(), commands.buildEnableCommand(),
                commands.buildDisableCommand()));

        // a shot carries the practice id alone, and in a game the player index over a running sequence
        app.clearPlayers();
        // practiceAttackId is a field of the shared application, so the single-mode frame embeds
        // it as 0ABC, and the second element returned is that id alone in hex.
        app.practiceAttackId = 0x0abc;
        assertEquals("cc02020ABCee 0ABC", String.join(" ", commands.buildGameModeCommand(GameMode.GAME_MODE_SINGLE)));
        Player me = app.getPlayer();
        me.playerIndex = 3;
        app.getPlayers().put(me.uuid, me);
        app.getPlayers().put("other", new Player());
        // reset restarts the running sequence, so the two team frames that follow carry 01 and
        // then 02 after the own player's index 03.
        commands.reset();
        assertEquals("cc02020301ee", commands.buildGameModeCommand(GameMode.GAME_MODE_TEAM)[0].toLowerCase());
        assertEquals("cc02020302ee", commands.buildGameModeCommand(GameMode.GAME_MODE_TEAM)[0].toLowerCase());
        app.clearPlayers();
    }

    /** A release while the 700 ms repeat is resending the move: the stop sent after it is the tank's last command. */
    @Test
    public void aStopAfterAResendUnderWayIsTheLastCommand() throws Exception {
        // Written from the timer thread and read by the test thread, hence the synchronized list.
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch resending = new CountDownLatch(1);
        // A TankService built directly, outside Robolectric's service lifecycle, whose only
        // changed behaviour is recording each move as left/right.
        TankService service = new TankService() {
            @Override
            public void sendAim(String address, int lspeed, int rspeed, boolean isFire) {
                // The latch opens on a send made with isFire true, and that send then holds for
                // 200 ms before it records, which gives the test time to cancel while the send is
                // still under way.
                if (isFire) {
                    resending.countDown();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                sent.add(lspeed + "/" + rspeed);
            }
        };
        SpeedSendTask task = new SpeedSendTask(null, service, "5A:4B:00:00:00:01");
        task.setSpeed(100, 100);
        Timer timer = new Timer();
        // No initial delay and a 700 ms period: the first run sends at once, and a later run is
        // the resend the latch waits for.
        timer.schedule(task, 0L, 700L);
        resending.await();
        // The expected order below holds only if task.cancel() returns after the send in progress
        // has recorded its 100/100. A cancel that returned at once would let stop be added before
        // it.
        task.cancel();
        timer.cancel();
        sent.add("stop");
        // Waits longer than the 200 ms hold, so a send still running or a further run would show
        // up in the list before the assertion.
        Thread.sleep(300);
        assertEquals(Arrays.asList("100/100", "100/100", "stop"), sent);
    }

    /**
     * YModem as the tank's bootloader takes it: header block 0 with name and size, 128-byte blocks
     * numbered from 1 with their complement and CRC-16/XMODEM, a refused block sent again, EOT
     * twice, the empty closing header; and no answer at all ends in an error.
     */
    @Test
    public void yModemBlocksAndCrc() throws Exception {
        // 0x31C3 is the standard CRC-16/XMODEM check value for the ASCII digits 1 to 9, which pins
        // HexUtil.crc16 to that variant before block() relies on it.
        assertEquals(0x31C3, HexUtil.crc16("123456789".getBytes(), 9));
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        byte[] file = new byte[200];
        new Random(1).nextBytes(file);
        // 200 bytes make one full 128-byte block and a second block of 72 bytes.
        Files.write(new File(service.getFilesDir(), "tank.bin").toPath(), file);
        List<String> events = new ArrayList<>();
        YModemSender sender = new YModemSender(service, "");
        sender.start("AA:00:00:00:00:01", listener(events));
        // Starting writes the same frame as buildQueryCommand in the test above, before any YModem
        // traffic.
        assertEquals("cc0500ee", HexUtil.toHex(service.sent.remove(0)).toLowerCase());

        // Each onData call is one answer from the receiver, and the test expects exactly one
        // written frame in reply, which remove(0) takes off so the list stays in step with the
        // exchange.
        sender.onData(new byte[] {C});
        // Header block 0 holds the file name and its decimal size, each ended by a NUL, with the
        // rest of the 128 bytes zero.
        byte[] header = block(0, ("tank.bin\0" + "200\0").getBytes());
        assertArrayEquals(header, service.sent.remove(0));
        // ACK and C arrive in one chunk: the receiver accepts the header and asks for the data
        // blocks.
        sender.onData(new byte[] {ACK, C});
        assertArrayEquals(block(1, Arrays.copyOfRange(file, 0, 128)), service.sent.remove(0));
        // A NAK makes the sender write block 1 again, with the same number and the same CRC.
        sender.onData(new byte[] {NAK});
        assertArrayEquals(block(1, Arrays.copyOfRange(file, 0, 128)), service.sent.remove(0));
        sender.onData(new byte[] {ACK});
        // The last block carries bytes 128 to 199, which are 72 bytes, padded with zeros to 128.
        assertArrayEquals(block(2, Arrays.copyOfRange(file, 128, 200)), service.sent.remove(0));
        sender.onData(new byte[] {ACK});
        assertArrayEquals(new byte[] {EOT}, service.sent.remove(0));
        // The first EOT is refused and sent again, as the YModem end handshake expects.
        sender.onData(new byte[] {NAK});
        assertArrayEquals(new byte[] {EOT}, service.sent.remove(0));
        sender.onData(new byte[] {ACK, C});
        // An all-zero block 0 closes the batch and tells the receiver that no more files follow.
        assertArrayEquals(block(0, new byte[0]), service.sent.remove(0));
        sender.onData(new byte[] {ACK});
        // 0.64 is 128 of the 200 bytes acknowledged; no progress entry appears for the last block,
        // only complete.
        assertEquals("[ready, 0.0, 0.64, complete]", events.toString());
        // active must be false once the closing header is acknowledged, and the same sender is
        // started again below.
        assertFalse(sender.active);

        // a tank that never answers: the watchdog reports an error after three seconds
        events.clear();
        // No answers are fed this time, so only the sender's own timeout can produce an event.
        sender.start("AA:00:00:00:00:01", listener(events));
        // Polls for up to ten seconds, well past the watchdog, so that a slow run still sees the
        // error rather than an empty list.
        long end = System.currentTimeMillis() + 10000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("[error 0]", events.toString());
    }

    /** SOH n ~n, 128 data bytes padded with zeros, CRC high and low. */
    private static byte[] block(int n, byte[] data) {
        // 133 bytes: 3 header bytes, 128 data bytes and 2 CRC bytes.
        byte[] b = new byte[133];
        b[0] = SOH;
        b[1] = (byte) n;
        // For block 1 the complement byte is (byte) ~1 = 0xFE; for block 0 it is 0xFF.
        b[2] = (byte) ~n;
        System.arraycopy(data, 0, b, 3, data.length);
        // The CRC covers only the 128 data bytes, zero padding included, and not the three header
        // bytes.
        int crc = HexUtil.crc16(Arrays.copyOfRange(b, 3, 131), 128);
        b[131] = (byte) (crc >> 8);
        b[132] = (byte) crc;
        return b;
    }

    private static YModemSender.Listener listener(List<String> events) {
        return new YModemSender.Listener() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onProgress(double progress) {
                // Rounds progress to two decimals so that values such as 0.64 compare as text.
                events.add(String.valueOf(Math.round(progress * 100) / 100.0));
            }

            @Override
            public void onError(int error) {
                events.add("error " + error);
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        };
    }

    /** The service as YModemSender sees it, keeping what it would write to the tank. */
    public static class RecordingService extends TankService {
        /**
         * Frames are kept in write order, and the test removes them from the front as it checks
         * each one.
         */
        final List<byte[]> sent = new ArrayList<>();

        @Override
        public void sendData(String address, byte[] message, DeviceType deviceType) {
            // Records instead of writing to a device, so the sender's frames can be compared byte
            // for byte.
            sent.add(message);
        }
    }
}
