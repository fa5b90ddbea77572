// Stand-in for the Facebook login SDK (com.facebook.FacebookException): sign-in with the real SDK
// goes through the Facebook app and servers, which no build or test run has. (Fresco's
// com.facebook.* packages are the real library and are not touched.)
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
