// Stand-in for the Facebook login SDK (com.facebook.login.LoginResult): sign-in with the real SDK
// goes through the Facebook app and servers, which no build or test run has.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
