// Stand-in for the Facebook login SDK (com.facebook.GraphRequest): sign-in with the real SDK goes
// through the Facebook app and servers, which no build or test run has. The "me" request is
// answered, on the main thread, from the identity the run supplies in the system properties
// "standin.facebook.id" and "standin.facebook.name": {id, name} with a 200 answer when the access
// token belongs to that id, otherwise an error response (code 190, invalid token) and no object.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        String id = System.getProperty("standin.facebook.id");
        if (accessToken == null || id == null || !id.equals(accessToken.getUserId())) {
            deliver(null, new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token.")));
            return;
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", id);
            me.put("name", System.getProperty("standin.facebook.name", ""));
        } catch (JSONException e) {
            deliver(null, new GraphResponse(null, new FacebookRequestError(-1, e.getMessage())));
            return;
        }
        deliver(me, new GraphResponse(new AnsweredConnection(HttpURLConnection.HTTP_OK), null));
    }

    private void deliver(JSONObject object, GraphResponse response) {
        if (callback != null) {
            callback.onCompleted(object, response);
        }
    }

    /** The connection of a request answered here; only its status is of use. */
    private static final class AnsweredConnection extends HttpURLConnection {
        AnsweredConnection(int status) {
            super(meUrl());
            responseCode = status;
            connected = true;
        }

        private static URL meUrl() {
            try {
                return new URL("https://graph.facebook.com/me");
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int getResponseCode() {
            return responseCode;
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
