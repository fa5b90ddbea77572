// Stand-in for the Facebook login SDK (com.facebook.Profile): sign-in with the real SDK goes
// through the Facebook app and servers, which no build or test run has. The current profile is
// set by the stand-in login.LoginManager when a sign-in succeeds.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final Uri pictureUri;

    /** pictureUri may be null: the Graph picture address of the id is used then. */
    public Profile(String id, String name, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public Uri getProfilePictureUri(int width, int height) {
        if (pictureUri != null) {
            return pictureUri;
        }
        return Uri.parse("https://graph.facebook.com/" + id + "/picture").buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
