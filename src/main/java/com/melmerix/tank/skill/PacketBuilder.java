package com.melmerix.tank.skill;

import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonEscapeUtil;

/**
 * Builds the phone-to-phone packets: the marker byte 'T' (0x54), the packet type, then the
 * content. The transports strip the marker and hand the rest to TankServerLogic, which reads the
 * first byte as the type and unescapes the text content.
 */
public class PacketBuilder {

    public static final byte MARKER = 0x54;

    public static byte[] buildHeader(int type) {
        return new byte[]{MARKER, (byte) type};
    }

    public static byte[] buildStringPacket(int type, String content) {
        return buildBytesPacket(type, JsonEscapeUtil.escapeJsonSeparators(content).getBytes());
    }

    public static byte[] buildBytesPacket(int type, byte[] content) {
        return HexUtil.concat(buildHeader(type), content);
    }
}
