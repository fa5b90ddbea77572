/*
 * Builds the command strings sent to a tank, each framed by a "cc" prefix and an "ee" suffix. Move
 * commands apply the scale or trim settings to two speeds and turn them into offset values in
 * 0..200. When a left/right controller drives them, they also add to a running distance. Attack-id
 * commands combine the local player's index with a sequence counter that advances on each call, so
 * the same instance has to be kept between calls. reset restores every setting, reloads the player
 * and restarts the sequence at 1.
 */
package com.melmerix.tank.control;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;

public class CommandBuilder {
    private class Point {
        int x;
        int y;
    }

    private float scale;
    private float leftScale;
    private float rightScale;
    private float forwardScale;
    private float turnScale;
    private float distance;
    private float leftTrim;
    private float rightTrim;
    public static byte FRAME_START = (byte)65;
    public static byte FRAME_END = (byte)66;
    private int attackSeq;
    private Player model;

    public CommandBuilder() {
        reset();
    }

    public void reset() {
        // The constructor calls reset, so the TankApplication instance must already exist.
        // buildGameModeCommand uses this player's uuid, so reset again if the player changes.
        model = TankApplication.getInstance().getPlayer();
        // The sequence starts at 1 here but wraps to 0, not 1, once it reaches 255.
        attackSeq = 1;
        scale = 1.0f;
        leftScale = 1.0f;
        rightScale = 1.0f;
        forwardScale = 1.0f;
        turnScale = 1.0f;
        distance = 0f;
		leftTrim = 1.0f;
        rightTrim = 1.0f;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
    public float getScale() {
        return this.scale;
    }

    public void setLeftScale(float scale) {
        this.leftScale = scale;
    }
    public float getLeftScale() {
        return this.leftScale;
    }

    public void setRightScale(float scale) {
        this.rightScale = scale;
    }
    public float getRightScale() {
        return this.rightScale;
    }

    public void setForwardScale(float scale) {
        this.forwardScale = scale;
    }
    public float getForwardScale() {
        return this.forwardScale;
    }

    public float getTurnScale() {
        return turnScale;
    }
    public void setTurnScale(float turnScale) {
        this.turnScale = turnScale;
    }
    public void setDistance(float distance) {
        this.distance = distance;
    }
    /**
     * Truncates toward zero, so a distance of 0.7875 reads as 0.
     */
    public int getDistance() {
        return (int)(this.distance);
    }
    public float getLeftTrim() {
        return this.leftTrim;
    }

    public void setLeftTrim(float trim) {
        this.leftTrim = trim;
    }

    public float getRightTrim() {
        return this.rightTrim;
    }

    public void setRightTrim(float trim) {
        this.rightTrim = trim;
    }


    /**
     * Limits both coordinates to 0..200 inclusive.
     */
    private void clamp(Point p) {
        if (p.x > 200) { p.x = 200; }
        if (p.y > 200) { p.y = 200; }
        if (p.x < 0) { p.x = 0; }
        if (p.y < 0) { p.y = 0; }
    }

    public String buildMoveCommand(int leftSpeed, int rightSpeed, boolean isLeftRightController) {
        float fAverageSpeed;
        Point clampPoint = new Point();

        int leftPoint = (int)(leftSpeed * scale);
        int rightPoint = (int)(rightSpeed * scale);

        // At exactly 0 or 2, leftScale scales both sides; any other value scales only the left.
        // For example, speeds 50 and 50 with scale 1 and leftScale 0.8 give 40 and 50, while
        // leftScale 2 gives 100 and 100.
        if (leftScale != 0 && leftScale != 2) {
            leftPoint = ((int) (leftPoint * leftScale));
        } else {
            leftPoint = ((int) (leftPoint * leftScale));
            rightPoint = ((int) (rightPoint * leftScale));
        }

        if (isLeftRightController) {
            // The sum is halved in integer arithmetic before the cast, so 40 and 50 give 45. Then
            // 2.5 * 45 / 100 = 1.125, and distance grows by 700 * 1.125 / 1000 = 0.7875.
            fAverageSpeed = (float)((Math.abs(leftPoint) + Math.abs(rightPoint)) / 2);
            fAverageSpeed = 2.5f * fAverageSpeed / 100;
            distance += (700 * fAverageSpeed) / 1000;

            Logger.logInfo("speedAvg:" + fAverageSpeed + "mDistance" + distance);
        }

        // speeds are sent offset by 100 and limited to 0..200
        clampPoint.x = leftPoint + 100;
        clampPoint.y = rightPoint + 100;

        // For example, 40 becomes 140 after the offset, while -150 becomes -50 and is clamped to
        // 0.
        clamp(clampPoint);
        int x = clampPoint.x;
        int y = clampPoint.y;

        byte[] bytes = new byte[2];
        // Each value lies in 0..200, so it fits one unsigned byte, and the byte cast and 0xff mask
        // keep its bit pattern; 140 becomes byte 0x8c.
        bytes[0] = (byte) (0x000000ff & ((byte) x));
        bytes[1] = (byte) (0x000000ff & (byte) y);
        final String cmdStr = "cc0102" + HexUtil.toHex(bytes) + "ee";
        return cmdStr;
    }

    public String buildTrimmedMoveCommand(int leftSpeed, int rightSpeed, boolean isLeftRightController) {
        float fAverageSpeed;
        Point clampPoint = new Point();

        // Follows the same steps as buildMoveCommand, but leftTrim takes the place of scale and
        // rightTrim the place of leftScale. A rightTrim of exactly 0 or 2 therefore scales both
        // sides, and any other value scales only the left.
        int leftPoint = (int)(leftSpeed * leftTrim);
        int rightPoint = (int)(rightSpeed * leftTrim);

        if (rightTrim != 0 && rightTrim != 2) {
            leftPoint = ((int) (leftPoint * rightTrim));
        } else {
            leftPoint = ((int) (leftPoint * rightTrim));
            rightPoint = ((int) (rightPoint * rightTrim));
        }

        if (isLeftRightController) {
            fAverageSpeed = (float)((Math.abs(leftPoint) + Math.abs(rightPoint)) / 2);
            fAverageSpeed = 2.5f * fAverageSpeed / 100;
            // Adds to the same distance field as buildMoveCommand, so both kinds of move count
            // toward one total.
            distance += (700 * fAverageSpeed) / 1000;

            Logger.logInfo("speedAvg:" + fAverageSpeed + "mDistance" + distance);
        }


        clampPoint.x = leftPoint + 100;
        clampPoint.y = rightPoint + 100;

        clamp(clampPoint);
        int x = clampPoint.x;
        int y = clampPoint.y;

        byte[] bytes = new byte[2];
        bytes[0] = (byte) (0x000000ff & ((byte) x));
        bytes[1] = (byte) (0x000000ff & (byte) y);
        final String cmdStr = "cc0102" + HexUtil.toHex(bytes) + "ee";
        return cmdStr;
    }

    public String buildPositionCommand(int xPoint, int yPoint) {
        Point clampPoint = new Point();

        // Uses raw coordinates with no scale, trim or distance update; 0,0 is sent as 100,100.
        clampPoint.x = xPoint + 100;
        clampPoint.y = yPoint + 100;

        clamp(clampPoint);
        int x = clampPoint.x;
        int y = clampPoint.y;

        byte[] bytes = new byte[2];
        bytes[0] = (byte) (0x000000ff & ((byte) x));
        bytes[1] = (byte) (0x000000ff & (byte) y);
        final String cmdStr = "cc0102" + HexUtil.toHex(bytes) + "ee";
        return cmdStr;
    }
    
    public String buildCenterCommand() {
        Point clampPoint = new Point();

        // 100,100 is the offset form of zero on both sides and already in range, so clamp is
        // skipped.
        clampPoint.x = 100;
        clampPoint.y = 100;

        int x = clampPoint.x;
        int y = clampPoint.y;

        byte[] bytes = new byte[2];
        bytes[0] = (byte) (0x000000ff & ((byte) x));
        bytes[1] = (byte) (0x000000ff & (byte) y);
        final String cmdStr = "cc0102" + HexUtil.toHex(bytes) + "ee";
        return cmdStr;
    }


    public String[] buildGameModeCommand(GameMode mode) {
        String[] cmds = new String[2];
        byte[] bytes = new byte[2];
        // && binds tighter than ||, so this branch runs for single mode with fewer than two
        // players, or whenever the local player's uuid is not found among the players.
        if (mode == GameMode.GAME_MODE_SINGLE && TankApplication.getInstance().getPlayers().size() < 2 ||
                TankApplication.getInstance().getPlayers().get(model.uuid) == null) {
            // Sends the practice attack id as a 16-bit big-endian value, and it also replaces the
            // running sequence.
            attackSeq = TankApplication.getInstance().practiceAttackId;
            bytes[0] = (byte)((attackSeq & 0xffff) >> 8);
            bytes[1] = (byte)(attackSeq & 0xff);
        } else {
            // With more than one player, the entry found by uuid is used; otherwise the model
            // loaded in reset is used.
            Player player = TankApplication.getInstance().getPlayers().size() > 1 ? TankApplication.getInstance().getPlayers().get(model.uuid) : model;
            int idInt = player.playerIndex;

            // player index goes into the high byte, the attack sequence into the low byte
            if (idInt < 255) {
                // An index of 255 or more is not shifted, so it is ORed straight into the sequence
                // bits.
                idInt = idInt << 8;
            }
            // For example, playerIndex 3 gives 0x0300, and with attackSeq 5 the id is 0x0305, sent
            // as bytes 0x03 and 0x05.
            int attackId = attackSeq | idInt;
            Logger.logInfo("idInt=" + idInt + "--mAttack = " + attackSeq + "--attackid = " + attackId);

            bytes[0] = (byte)((attackId & 0xffff) >> 8);
            bytes[1] = (byte)(attackId & 0xff);
            attackSeq++;
            // Once the counter reaches 255 it restarts at 0 for the next call.
            if (attackSeq >= 255) {
                attackSeq = 0;
            }
        }

        // The framed command comes first and the bare two-byte payload hex second.
        cmds[0] = "cc0202" + HexUtil.toHex(bytes) + "ee";
        cmds[1] = HexUtil.toHex(bytes);

        return cmds;
    }


    public String buildSelectCommand(int tankIndex) {
        // For example, tankIndex 1 gives cc0302011eee.
        return buildMaskCommand(0x01, tankIndex);
    }

    public String buildLevelCommand(int level) {
        return buildPairCommand(0x04, level);
    }

    public String buildModeCommand(int mode) {
        return buildPairCommand(0x02, mode);
    }

    public String buildColorCommand(int mode) {
        return buildColorHexCommand(mode);
    }

    private String buildMaskCommand(int mask, int shift) {
        // Clears the low shift bits of 0x1f: shift 0 gives 0x1f, 1 gives 0x1e, 2 gives 0x1c, 3
        // gives 0x18, 4 gives 0x10, and 5 or more gives 0.
        int offset = (0x001f << shift) & 0x001f;
        String maskHex = Integer.toHexString(mask);
        // Padding yields exactly two hex digits only for values 0..255; larger values make a
        // longer field.
        if (mask < 16) { maskHex = "0" + maskHex; }
        String offsetHex = Integer.toHexString(offset);
        if (offset < 16) { offsetHex = "0" + offsetHex; }
        String cmd = "cc0302";
        cmd += maskHex + offsetHex;
        cmd += "ee";
        return cmd;
    }

    private String buildPairCommand(int cmd, int pairs) {
        String cmdHex = Integer.toHexString(cmd);
        if (cmd < 16) { cmdHex = "0" + cmdHex; }
        String argHex = Integer.toHexString(pairs);
        // For example, buildLevelCommand(3) gives cc03020403ee.
        if (pairs < 16) { argHex = "0" + argHex; }
        String command = "cc0302";
        command += cmdHex + argHex;
        command += "ee";
        return command;
    }

    /**
     * Indexed directly by mode, so only 0..5 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] colors = new String[] {"00FF00", "FF0000", "0000FF", "FF00FF", "FFFF00", "000000"};
    private String buildColorHexCommand(int mode) {
        String command = "cc320420";
        // For example, mode 1 gives cc320420FF0000ee.
        command += colors[mode] + "ee";
        return command;
    }

    /**
     * This and the commands below return fixed strings and leave the builder's state unchanged;
     * enable and disable differ only in their last payload byte.
     */
    public String buildStopCommand() {
        return "cc3600ee";
    }

    public String buildStatusCommand() { return "cc0800ee"; }

    public String buildReloadCommand() { return "cc0b00ee"; }

    public String buildQueryCommand() { return "cc0500ee"; }

    public String buildPingCommand() { return "ccfe00ee"; }

    public String buildEnableCommand() { return "cc300101ee"; }

    public String buildDisableCommand() { return "cc300100ee"; }
}
