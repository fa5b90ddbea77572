package com.melmerix.tank.net;

import com.android.a.a.e_2;
import com.android.a.a.k;
import com.android.a.j;
import com.android.a.p;
import com.google.a.a.a.a.a.a_2;

import java.io.UnsupportedEncodingException;

/**
 * Builds the result from the raw body bytes read as UTF-8, whatever charset the response headers
 * name.
 */
public class StringRequest extends k {

    public StringRequest(int method, String url, p.b_2<String> listener,
            p.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected p<String> a(j response) {
        String parsed = null;
        try{
            parsed = new String(response.b, "utf-8");
        }catch (UnsupportedEncodingException e) {
            a_2.a(e);
        }
        return p.a(parsed,
                e_2.a(response));
    }

}
