package com.melmerix.tank.skill;

/**
 * Maps the "type" of a packet 10 message {"type","data"} to the case numbers the message
 * handlers switch on. Unknown types give 0.
 */
public class MessageType {

    public static int typeOf(String type) {
        if ("sound".equals(type))
            return 1;
        else if ("selfBlood".equals(type) || "serverBlood".equals(type))
            return 2;
        else if ("skillServer".equals(type))
            return 3;
        else if ("runSkill".equals(type))
            return 4;
        else if ("duoQiScore".equals(type))
            return 5;
        else if ("someoneBlood".equals(type))
            return 6;
        return 0;
    }
}
