package com.melmerix.tank.net;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.util.CryptoUtils;
import com.melmerix.tank.util.Logger;

import java.util.Map;

/**
 * Acts as both listeners of each request it builds: errors come in through onErrorResponse, responses through
 * onResponse. Which branch a response takes depends on mode.
 */
public class ResponseHandler implements Response.ErrorListener, Response.Listener {

    private Context context;
    private ResponseCallback listener;

    private int mode;

    /**
     * Construct a new <code>ResponseHandler</code>
     *
     * @param context the context
     * @param listener the callback for results and errors
     * @param mode how responses are handled (1 or 2)
     */
    public ResponseHandler(Context context, ResponseCallback listener, int mode) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Creates a GET request for the given URL.
     *
     * @return the request
     */
    public com.melmerix.tank.net.StringRequest createStringRequest(String url) {
        // This handler is passed as both the response and the error listener.
        com.melmerix.tank.net.StringRequest request = new com.melmerix.tank.net.StringRequest(Request.Method.GET, url, this, this);
        request.setShouldCache(false);
        request.setCacheEntry(null);
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;
    }


    /**
     * Builds a POST request whose parameters come from the given map. The map is captured as
     * is, not copied, so later changes by the caller are seen.
     */
    public StringRequest createParamsRequest(String url, final Map<String, String> params) {

        if (url.contains("https")) {
            Logger.logInfo("url = " + url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                return params;
            }
        };
        return request;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onError(error);
    }

    @Override
    public void onResponse(Object response) {
        // Responses must be Strings. This cast sits outside the try in handleResponse, so a
        // non-String throws here.
        handleResponse((String) response);
    }

    /**
     * A null result throws on the first check and is caught below, then reported through onError.
     * A throw from decryption is reported the same way.
     */
    public void handleResponse(String result) {
        try {
            Logger.logInfo(result);
            if (this.mode == 1) {
                // The exact marker is checked before the substring test. Both cases skip
                // decryption and are reported as success, not as an error.
                if (result.equals("send_data_error")) {
                    this.listener.onSuccess("send_data_error");
                } else if (result.contains("send_data_error")) {
                    this.listener.onSuccess(result);
                } else if (result.contains("<title>MIWIFI</title>")) {
                    Logger.logInfo("MIWIFI");
                    NetworkError error = new NetworkError();
                    this.listener.onError(error);
                } else {
                    // Anything else is taken as ciphertext keyed by the current login token.
                    String tokenhead = TankApplication.getInstance().getActiveLoginToken();
                    String resultString = CryptoUtils.decrypt(result, tokenhead);
                    this.listener.onSuccess(resultString);
                }
            } else if (this.mode == 2) {
                if (result.contains("<title>MIWIFI</title>")) {
                    Logger.logInfo("MIWIFI");
                    NetworkError error = new NetworkError();
                    this.listener.onError(error);
                }else{
                    this.listener.onSuccess(result);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            this.listener.onError(new VolleyError(e));
        }
    }
}
