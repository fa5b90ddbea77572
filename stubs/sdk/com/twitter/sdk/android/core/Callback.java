// Stand-in for Twitter Kit (com.twitter.sdk.android.core.Callback): Twitter Kit is no longer served
// and signs in through Twitter's app and servers, which no build or test run has.
// Subclassed by the app (login/MyTwitter) for sign-in and, as a retrofit2.Callback, for API calls.
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            success(new Result<T>(response.body(), response));
        } else {
            failure(new TwitterException("HTTP " + response.code() + " " + response.message()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        failure(t instanceof TwitterException ? (TwitterException) t : new TwitterException("Request failed", t));
    }
}
