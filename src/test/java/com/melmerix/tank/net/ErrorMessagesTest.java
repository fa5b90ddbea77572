package com.melmerix.tank.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.melmerix.tank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorMessagesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A response with only a status code, an empty body and no headers, which is enough for
     * ServerError to carry the status.
     */
    private static NetworkResponse response(int status) {
        return new NetworkResponse(status, new byte[0], Collections.<String, String>emptyMap(), false);
    }

    @Test
    public void eachErrorGroupGetsItsMessage() {
        // Timeout and no-connection errors map to different strings; an unknown VolleyError and
        // null both fall back to Common_noWifi.
        assertEquals(context.getString(R.string.Encode_loadFailed),
                ErrorMessages.getErrorMessage(new TimeoutError(), context));
        assertEquals(context.getString(R.string.RequestTimeOut),
                ErrorMessages.getErrorMessage(new NoConnectionError(), context));
        assertEquals(context.getString(R.string.Common_noWifi),
                ErrorMessages.getErrorMessage(new VolleyError("other"), context));
        assertEquals(context.getString(R.string.Common_noWifi),
                ErrorMessages.getErrorMessage(null, context));
    }

    @Test
    public void serverErrorsUseTheirOwnMessageOnlyFor401404And422() {
        // A 404 server error whose message is overridden; the expected result is that message
        // itself, not a resource string.
        VolleyError notFound = new ServerError(response(404)) {
            @Override
            public String getMessage() {
                return "no such user";
            }
        };
        assertEquals("no such user", ErrorMessages.getErrorMessage(notFound, context));
        // A 500 gets the same string as a timeout, and AuthFailureError, built with no response,
        // gets the fallback.
        assertEquals(context.getString(R.string.Encode_loadFailed),
                ErrorMessages.getErrorMessage(new ServerError(response(500)), context));
        assertEquals(context.getString(R.string.Common_noWifi),
                ErrorMessages.getErrorMessage(new AuthFailureError(), context));
    }
}
