// Stand-in for the Umeng analytics SDK (com.umeng.analytics.AnalyticsConfig): the served jar
// com.umeng.analytics:analytics:6.0.1 has no setAppkey(String), so the Umeng classes the app
// uses are written here. The key is only kept and recorded.
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String appKey;

    public static void setAppkey(String key) {
        appKey = key;
        MobclickAgent.record("setAppkey " + appKey);
    }
}
