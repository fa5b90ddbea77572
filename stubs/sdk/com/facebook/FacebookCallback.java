// Stand-in for the Facebook login SDK (com.facebook.FacebookCallback): sign-in with the real SDK
// goes through the Facebook app and servers, which no build or test run has.
// Implemented by the app (login/FacebookLogin) with exactly these callbacks.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
