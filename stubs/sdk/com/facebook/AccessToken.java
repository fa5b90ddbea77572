// Stand-in for the Facebook login SDK (com.facebook.AccessToken): sign-in with the real SDK goes
// through the Facebook app and servers, which no build or test run has. The token the stand-in
// login.LoginManager issues for the signed-in user.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // The token itself is left out, as it is a credential.
        return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
    }
}
