// Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterSession): Twitter Kit is no longer
// served and signs in through Twitter's app and servers, which no build or test run has.
// The signed-in user; the session id is the user id.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getId() {
        return userId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
