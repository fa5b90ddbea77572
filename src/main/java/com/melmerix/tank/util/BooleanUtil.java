/*
 * Maps a boolean to 1 for true and 0 for false.
 */
package com.melmerix.tank.util;

public class BooleanUtil {

    public static int toInt(boolean value) {
        return (value) ? 1 : 0;
    }
}
