// Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterException): Twitter Kit is no
// longer served and signs in through Twitter's app and servers, which no build or test run has.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
