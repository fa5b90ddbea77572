/*
 * Holds app-wide settings as public static fields that any code reads and writes directly, with no
 * accessors or locking. Several arrays are parallel lists where one index means one item, so their
 * entries must be added or reordered together.
 */
package com.melmerix.tank.data;

import java.util.Locale;

/**
 * 配置项
 */
public class AppConfig {

    /**
     * 公钥
     */
    public static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnK83FjMlsEzYRBGC6C+tF46LEnLCcyKXTZrOZ1pwPL8kYdd6RPZr3Com53bVM6hlAWtpP+/pMzXNCuyFu8UK+yClh4g8wrKhKrYFl3J/tscFasln9T9z0N7z8bgNFFlx5XxvsD4kevD4vox/YKD0YZl3MnJfByRRMExD8YQIyl6OSLyt7nFVvEN4rBhaJhZ714/A01upFG7b0Gw2kQKQoxw0znseWiL1t7+AfBsZeiq9cyIik4gpap4S9Du83z4OG4TRKK1xn8n1DM6OWXqZndGTslqrDeWaAd7iLiSZl/1I0TevjV0m4rtTaFcjyOSUZ8N4lvFLOEt4C2LrOPvyBQIDAQAB";
    public static String optionA = "a";
    public static String optionB = "b";
    public static int state;
    /**
     * Levels are held as strings, not ints, so a reader must parse them before any numeric
     * comparison.
     */
    public static String levelA = "5";
    public static String levelB = "5";
    public static int maxCount = 100;


    /**
     * 第三方登录标识
     */
    public static String[] registerTypes = new String[]{
            "wx_register",
            "qq_register",
            "fb_register",
            "tt_register"
    };

    public static final String[] channelCodes = new String[]{"aa", "dd"};

    public static final String[] getCoinEvents = new String[]{"get_coin_6", "get_coin_30", "get_coin_118"};
    /**
     * Facebook
     */
    public static final String[] facebookPackages = new String[]{"com.facebook.katana"};
    /**
     * Twitter
     */
    public static final String[] twitterPackages = new String[]{"com.twitter.android"};

    /**
     * Names in each language's own script; index i goes with locales[i], and both arrays hold
     * eleven entries.
     */
    public static String[] languageNames = new String[]{"简体中文", "繁體中文", "English", "日本語",
            "Français", "한국의", "Россия", "Deutschland", "España", "Sverige", "Danmark"};
    /**
     * Russian, Spanish, Swedish and Danish have no Locale constant, so they are built from bare
     * language codes and carry no country.
     */
    public static Locale locales[] = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
            Locale.ENGLISH, Locale.JAPANESE, Locale.FRENCH, Locale.KOREAN,
            new Locale("ru"), Locale.GERMAN, new Locale("es"), new Locale("sv"), new Locale("da")};
}
