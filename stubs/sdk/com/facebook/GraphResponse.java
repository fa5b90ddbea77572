// Stand-in for the Facebook login SDK (com.facebook.GraphResponse): sign-in with the real SDK goes
// through the Facebook app and servers, which no build or test run has. The outcome of a
// GraphRequest: either an error, or the connection that served the answer.
package com.facebook;

import java.net.HttpURLConnection;

public class GraphResponse {
    private final HttpURLConnection connection;
    private final FacebookRequestError error;

    public GraphResponse(HttpURLConnection connection, FacebookRequestError error) {
        this.connection = connection;
        this.error = error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
