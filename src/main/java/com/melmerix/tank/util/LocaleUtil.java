/*
 * Picks the app language code. A saved language_reset value wins; otherwise the device locale is
 * matched against AppConfig.locales, with English as the fallback.
 */
package com.melmerix.tank.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.melmerix.tank.data.AppConfig;

import java.util.Locale;

public class LocaleUtil {
    public static String getAppLanguage(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        String retLocale = "";
        Locale locale;

        // API 24 and later report a locale list, whose first entry is the preferred locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        String langTag = AccountStore.getPlain("language_reset");

        Logger.logInfo("locale==" + locale + "----langTag---" + langTag);

        if (langTag.equals("")) {
            // The first entry whose text appears in the device locale text, ignoring case, is
            // returned, so an entry "zh" would match device "zh_CN". The order of
            // AppConfig.locales decides when several entries match.
            for (int i = 0; i < AppConfig.locales.length; i++) {
                String tempLocale = AppConfig.locales[i].toString();
                if (locale.toString().toLowerCase().contains(tempLocale.toLowerCase())) {
                    return tempLocale;
                }
            }
            retLocale = Locale.ENGLISH.toString();
        } else {
            retLocale = langTag;
        }

        Logger.logInfo("retLocale===" + retLocale);

        return retLocale;
    }
}
