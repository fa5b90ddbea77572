// Stand-in for Twitter Kit (com.twitter.sdk.android.core.Twitter): Twitter Kit is no longer served
// and signs in through Twitter's app and servers, which no build or test run has.
// Only keeps the configuration the app initializes it with.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    private Twitter() {
    }

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        if (twitterConfig == null) {
            throw new IllegalArgumentException("TwitterConfig must not be null");
        }
        config = twitterConfig;
    }
}
