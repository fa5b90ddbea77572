/*
 * A Volley string request that decodes every response body as UTF-8, whatever charset the headers
 * name, and keeps the cache metadata parsed from those headers.
 */
package com.melmerix.tank.net;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;

public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed = null;
        try{
            // Java requires every platform to support UTF-8, so this catch should not run. If it
            // did, parsed would stay null and be delivered as a success.
            parsed = new String(response.data, "utf-8");
        }catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }

}
