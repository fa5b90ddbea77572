/*
 * Converts between dp, sp and pixels using the display metrics of the given context.
 */
package com.melmerix.tank.util;

import android.content.Context;

public class DimenUtil {

    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int pxToSp(Context context,float pxValue){
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Divides instead of multiplying: 42 px at scaledDensity 3 gives 14 + 0.5, which is
        // truncated to 14 sp.
        return (int)(pxValue / fontScale + 0.5f);
    }
}
