/*
 * Linear search: {"a","b"} with "b" gives 1, and a missing query gives -1.
 */
package com.melmerix.tank.util;

public class StringArrays {

    public static int indexOf(String[] data, String query) {
        int i;
        for (i = 0; i < data.length; i++) {
            if (data[i].equals(query)) break;
        }
        if (i == data.length) {
            i = -1;
        }
        Logger.logInfo("index:" + i);
        return i;
    }
}
