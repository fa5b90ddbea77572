package com.melmerix.tank.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Facts about the installed app package.
 */
public class AppInfoUtil {

    /**
     * The versionName of this package as the manifest declares it, or "" if the package cannot be
     * looked up.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }
}
