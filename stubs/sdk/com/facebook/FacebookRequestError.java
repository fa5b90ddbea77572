// Stand-in for the Facebook login SDK (com.facebook.FacebookRequestError): sign-in with the real SDK
// goes through the Facebook app and servers, which no build or test run has. The error of a
// failed GraphRequest.
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError errorCode:" + errorCode + " errorMessage:" + errorMessage + "}";
    }
}
