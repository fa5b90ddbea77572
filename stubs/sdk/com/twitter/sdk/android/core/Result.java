// Stand-in for Twitter Kit (com.twitter.sdk.android.core.Result): Twitter Kit is no longer served
// and signs in through Twitter's app and servers, which no build or test run has.
// What a successful call hands to Callback.success: the value and, for API calls, the response.
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {
    public final T data;
    public final Response<?> response;

    public Result(T data, Response<?> response) {
        this.data = data;
        this.response = response;
    }
}
