// Stand-in for Twitter Kit (com.twitter.sdk.android.core.models.User): Twitter Kit is no longer
// served and signs in through Twitter's app and servers, which no build or test run has.
// The user fields login/MyTwitter reads.
package com.twitter.sdk.android.core.models;

public class User {
    public final String profileImageUrl;
    public final String name;

    public User(String name, String profileImageUrl) {
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }
}
