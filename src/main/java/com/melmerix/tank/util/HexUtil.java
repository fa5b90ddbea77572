/*
 * Byte-level helpers for hex text, binary strings, a 16-bit CRC and framing of outgoing data.
 * packFrame wraps a payload in CommandBuilder's start and end bytes with a big-endian length, and
 * readUnsignedShort reads such two-byte big-endian values back.
 */
package com.melmerix.tank.util;

import com.melmerix.tank.control.CommandBuilder;

public class HexUtil {
    protected final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {

        if (bytes == null) {
            return null;
        }

        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            int byt = bytes[i] & 0xFF; // byte data overflow follow by bit 8
            // Example: 0xAB gives HEX_CHARS[10] = 'A' and HEX_CHARS[11] = 'B'.
            chars[2 * i] = HEX_CHARS[byt >>> 4];
            chars[2 * i + 1] = HEX_CHARS[byt & 15];
        }
        return new String(chars);
    }

    public static byte[] fromHex(String hex) {
        // Uses two characters per byte, so an odd trailing character is ignored: "0AF" yields the
        // single byte 0x0A. Non-hex characters make parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null && b == null) {
            return null;
        }
        if (a == null && b != null) {
            byte[] temp = new byte[b.length];
            System.arraycopy(b, 0, temp, 0, b.length);
            return temp;
        }
        // Returns a itself rather than a copy, unlike the case where a is null, which copies b.
        if (a != null && b == null) {
            return a;
        }
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Writes the low width bits of value, most significant first: value 5 with width 4 gives
     * "0101".
     */
    public static String toBinary(int value, int width) {
        char[] digits = {'0', '1',};
        char[] chars = new char[width];
        do {
            chars[--width] = digits[(value & 0x1)];
            value >>>= 1;
        } while (width > 0);
        return new String(chars, width, width + chars.length);
    }

    /**
     * offset is the count of leading bytes covered. The two extra zero-byte steps flush the
     * register, giving the CRC with polynomial 0x1021 from an initial value of 0.
     */
    public static int crc16(byte[] source, int offset) {
        int crc = 0;
        for (int i = 0; i < offset; i++) {
            crc = crc16Step(crc, source[i]);
        }
        crc = crc16Step(crc, 0);
        crc = crc16Step(crc, 0);
        return crc & 0xFFFF;
    }

    /**
     * Big-endian: bytes 0x12 and 0xAB give 0x12AB = 4779. Masking with 0xFF stops the negative
     * byte 0xAB from sign-extending.
     */
    public static int readUnsignedShort(byte[] bdata, int startidx) {
        int result = 0;

        result = (0xFF & bdata[startidx]) << 8;
        result = result | (0xFF & bdata[startidx + 1]);

        return result;
    }

    /**
     * Feeds the 8 data bits most significant first. Each shift moves the next bit into bit 8,
     * which is added to crc's low bit, and a carry into bit 16 applies 0x1021. Sign extension of a
     * negative byte has no effect, because only the original bits 7 to 0 ever reach bit 8.
     */
    private static int crc16Step(int crc, int source) {
        source = source | 0x100;
        for (int i = 0; i < 8; i++) {
            crc = crc << 1;
            source = source << 1;
            if ((source & 0x100) != 0) crc = crc + 1;
            if ((crc & 0x10000) != 0) crc = crc ^ 0x1021;
        }
        return crc & 0xFFFF;
    }

    /**
     * The frame is start byte, length high, length low, payload, end byte, so a 3-byte payload
     * gives a 7-byte frame with length bytes 0x00 0x03. Null or empty input is returned unchanged.
     */
    public static byte[] packFrame(byte[] data) {
        if (data == null || data.length <= 0) {
            return data;
        }
        final int length = data.length;
        final byte[] frame = new byte[length + 4];

        frame[0] = CommandBuilder.FRAME_START; //start
        frame[1] = (byte) ((length >> 8) & 0xFF);
        frame[2] = (byte) (length & 0xFF);

        frame[length + 3] = CommandBuilder.FRAME_END; //end

        System.arraycopy(data, 0, frame, 3, length);
        return frame;
    }
}
