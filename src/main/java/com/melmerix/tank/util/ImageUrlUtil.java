/*
 * Maps stored avatar values to image sources and cache keys, and encodes bitmaps as PNG bytes.
 */
package com.melmerix.tank.util;

import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ImageUrlUtil {
    private static String[] DEFAULT_PICS = {"mypic1", "mypic2", "mypic3", "mypic4"};

    /**
     * Null gives "". A value shorter than 3 characters falls back to mypic1. A value starting with
     * smt becomes a server URL with the value as pic_id, and anything else is returned unchanged.
     */
    public static String resolveImageUrl(String userAvatar) {
        String retUrl = userAvatar;
        if (userAvatar == null) {
            Logger.logInfo("the image url is error");
            return "";
        } else if (userAvatar.length() < 3) {
            retUrl = "mypic1";
        } else if (userAvatar.substring(0, 3).equals("smt")) {
            retUrl = "http://server.example/serverV3/?huodong/get_user_pic&pic_id=" + userAvatar;
        }

        Logger.logInfo(retUrl);
        return retUrl;
    }

    public static String buildImageKey(String url, String userId) {
        String ret = url;
        if (url == null) {
            Logger.logInfo("the image url is error");
            return "";
        } else if (!Arrays.asList(DEFAULT_PICS).contains(url)) {
            // Any value other than the four built-in names gets the key smt: plus the first 5
            // characters of CryptoUtils.md5(url), a colon and the user id.
            ret = "smt:" + CryptoUtils.md5(url).substring(0, 5) + ":" + userId;
        }
        return ret;
    }

    public static byte[] bitmapToPng(Bitmap bitmap, boolean isBitmapRecycle) {
        ByteArrayOutputStream baops = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. When isBitmapRecycle is true, the
        // bitmap is recycled after compressing and the caller must not draw it again.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baops);
        if(isBitmapRecycle){
            bitmap.recycle();
        }
        byte[] datas = baops.toByteArray();
        try {
            baops.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return datas;
    }
}
