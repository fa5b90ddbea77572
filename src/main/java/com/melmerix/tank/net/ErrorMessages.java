package com.melmerix.tank.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.melmerix.tank.R;

/**
 * Error messages used in server response
 */
public class ErrorMessages {

    /**
     * Get the message from a response object if it contains an error
     *
     * @param error the error object
     * @param context context used to read the string resources
     * @return error message
     */

    public static String getErrorMessage(Object error, Context context) {

        // Order matters: TimeoutError is tested before the server and timeout groups. Anything matching
        // none of them, null included, gets the no-Wi-Fi text.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.Encode_loadFailed);
        } else if (isServerError(error)) {
            return getServerErrorMessage(error, context);
        } else if (isTimeoutError(error)) {
            return context.getResources().getString(R.string.RequestTimeOut);
        } else {
            return context.getResources().getString(R.string.Common_noWifi);
        }

    }

    private static boolean isTimeoutError(Object error) {
        // NetworkError is also what ResponseHandler raises for the page-title case, so that case shows
        // the timeout message.
        return error instanceof NetworkError || error instanceof NoConnectionError;
    }

    private static boolean isServerError(Object error) {
        return error instanceof ServerError || error instanceof AuthFailureError;
    }

    // 401, 404 and 422 return the error's own message
    private static String getServerErrorMessage(Object error, Context context) {
        // Only reached for errors that passed isServerError; the cast assumes those are VolleyErrors.
        String message = null;
        VolleyError volleyError = (VolleyError) error;

        NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            switch ( response.statusCode ) {
                case 401:
                case 404:
                case 422:
                    // getMessage may be null, and null is returned as is.
                    message = volleyError.getMessage();
                    break;
                default:
                    message = context.getResources().getString(R.string.Encode_loadFailed);
                    break;
            }
        }else{
            message = context.getResources().getString(R.string.Common_noWifi);

        }
        return message;
    }

}
