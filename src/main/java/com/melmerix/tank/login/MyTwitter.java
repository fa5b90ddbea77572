/*
 * Signs in through Twitter Kit and reports the user's id, name and profile image URL to a
 * LoginCallback as a JSON string. The constructor configures Twitter with the consumer key and
 * secret and creates a TwitterLoginButton in code. login attaches a session callback and then
 * clicks that button programmatically. Once a session exists, FollowersApiClient builds a Retrofit
 * CustomService for the users/show endpoint. The looked-up image URL is combined with the
 * session's id and name. Failures at either stage are reported as onCancel, not onError.
 */
package com.melmerix.tank.login;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.net.LoginCallback;
import com.melmerix.tank.util.Logger;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class MyTwitter {
    /**
     * Built in code rather than taken from a layout; login uses it only to start the authorization
     * flow.
     */
    private TwitterLoginButton authClient;
    private final Context context;

    public MyTwitter(Context context) {
        final String TWITTER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
        final String TWITTER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        this.context = context;
        // This runs before authClient is created, so the client is built after the configuration
        // made from TWITTER_KEY and TWITTER_SECRET has been handed over.
        Twitter.initialize(new TwitterConfig.Builder(context).twitterAuthConfig(authConfig).build());

        authClient = new TwitterLoginButton(context);
    }

    public void login(final LoginCallback callback) {
        // The callback is attached before authClient.performClick() at the end of this method
        // starts the flow, so the result has a receiver.
        authClient.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // userName and userId are captured as finals so the nested lookup callback can put
                // them into the JSON.
                final String userName = result.data.getUserName();
                final long userId = result.data.getUserId();
                TwitterSession value = result.data;
                Log.i("userName-->", userName);
                //获取图片
                FollowersApiClient client = new FollowersApiClient(value);
                // Screen name is null, so Retrofit leaves that query parameter out. skip_status
                // and include_user_entities are both true, and count is sent as 100.
                Call<com.twitter.sdk.android.core.models.User> call = client.getCustomService().show(value.getId(), null, true, true, 100);
                call.enqueue(new com.twitter.sdk.android.core.Callback<com.twitter.sdk.android.core.models.User>() {
                    @Override
                    public void success(Result<com.twitter.sdk.android.core.models.User> userInfoResult) {
                        String picture = userInfoResult.data.profileImageUrl;
                        // The JSON holds three string fields: id, name and picture. The numeric id
                        // is turned into text, so 12345 becomes "12345".
                        JSONObject jsonObjTwitter = new JSONObject();
                        try {
                            jsonObjTwitter.put("id", String.valueOf(userId));
                            jsonObjTwitter.put("name", userName);
                            jsonObjTwitter.put("picture", picture);
                            Logger.logInfo("picture = " + picture);
                            Logger.logInfo("result = " + userInfoResult.data.name);

                            Logger.logInfo("jsonObjTwitter-->" + jsonObjTwitter.toString());
                            // The second argument is null because no separate open id exists for
                            // this login.
                            callback.onSuccess(jsonObjTwitter.toString(), null);
                        } catch (JSONException e) {
                            // A JSONException is only printed, so the caller then gets no callback
                            // at all.
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    @Override
                    public void failure(TwitterException e) {
                        Log.i("TwitterException-->", e.toString());
                        // A failed user lookup is reported as a cancel even though the session was
                        // granted.
                        callback.onCancel();
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                Log.i("TwitterException11-->", e.toString());
                // An authorization failure also maps to onCancel; this class never calls onError.
                callback.onCancel();
            }
        });
        // performClick runs the button's own click handling, which opens the Twitter
        // authorization; its result goes to the callback set above.
        authClient.performClick();
    }



    public TwitterLoginButton getAuthClient() {
        return authClient;
    }

    /**
     * Binds Retrofit services to the signed-in session, so requests carry that user's credentials.
     */
    class FollowersApiClient extends TwitterApiClient {

        public FollowersApiClient(TwitterSession session) {
            super(session);
        }

        public CustomService getCustomService() {
            // getService returns a Retrofit implementation of the annotated interface.
            return getService(CustomService.class);
        }
    }

    /**
     * Each parameter maps to a query parameter of GET /1.1/users/show.json, and a null argument
     * leaves its parameter out.
     */
    interface CustomService {
        @GET("/1.1/users/show.json")
        Call<com.twitter.sdk.android.core.models.User> show(@Query("user_id") Long userId,
                                                    @Query("screen_name") String screenName,
                                                    @Query("skip_status") Boolean skip_status,
                                                    @Query("include_user_entities") Boolean include_user_entities,
                                                    @Query("count") Integer count);
    }

    /**
     * Declares the same endpoint with a Twitter Kit callback argument and a void return instead of
     * a Call; getCustomService creates only CustomService.
     */
    interface UsersService {
        @GET("/1.1/users/show.json")
        void show(@Query("user_id") Long userId,
                  @Query("screen_name") String screenName,
                  @Query("include_entities") Boolean includeEntities,
                  com.twitter.sdk.android.core.Callback<com.twitter.sdk.android.core.models.User> cb);
    }
}
