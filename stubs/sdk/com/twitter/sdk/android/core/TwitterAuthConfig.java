// Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterAuthConfig): Twitter Kit is no
// longer served and signs in through Twitter's app and servers, which no build or test run has.
// The app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("consumer key and secret must not be null");
        }
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
