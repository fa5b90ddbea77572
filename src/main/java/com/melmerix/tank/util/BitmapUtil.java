/*
 * Small bitmap helpers: one decodes a drawable resource only to read its pixel width and height,
 * and the other builds lowercase equipment image names with a dark or bright suffix.
 */
package com.melmerix.tank.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    public static int[] getBitmapSize(Context context,int source){
        int[] size = new int[2] ;
        Bitmap mbitmap = BitmapFactory.decodeResource(context.getResources(),source);
        size[0] = mbitmap.getWidth();
        size[1] = mbitmap.getHeight();
        return size;
    }

    public static String buildEquipImageName(String source, boolean dark) {
        String endStr = "_bright";
        if (dark) {
            endStr = "_dark";
        }
        // Example: "Tank" with dark true gives "equip_tank_dark".
        source = source.toLowerCase();
        Logger.logInfo("endString-->equip_" + source + endStr);
        return "equip_" + source + endStr;
    }
}
