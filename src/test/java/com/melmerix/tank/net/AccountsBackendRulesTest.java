package com.melmerix.tank.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.volley.NetworkError;
import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.util.CryptoUtils;
import com.melmerix.tank.util.JsonArrayUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules every account call rests on: the request/reply cipher shared with the server, and ResponseHandler's modes. */
@RunWith(RobolectricTestRunner.class)
public class AccountsBackendRulesTest {
    private final TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();

    /** Records what a callback is told. */
    private static final class Recorder implements ResponseCallback {
        /**
         * Successes and errors go into one list, so both their order and their total count are
         * checked.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void onSuccess(String result) {
            got.add(result);
        }

        @Override
        public void onError(Object error) {
            got.add(error);
        }
    }

    @Test
    public void cipherRoundTripsWithTheServerInUnicodeAndAStaleTokenGetsSendDataError() throws Exception {
        String text = "{\"user_name\":\"Zoë 坦克\"}";
        String sent = CryptoUtils.encryptWithKey(text, "token1");
        // encryptWithKey returns URL-encoded text, so it is decoded before decrypt.
        assertEquals(text, CryptoUtils.decrypt(URLDecoder.decode(sent, "UTF-8"), "token1"));
        String other;
        // A wrong key may throw or yield other text; either passes, as long as the original never
        // comes back.
        try {
            other = CryptoUtils.decrypt(URLDecoder.decode(sent, "UTF-8"), "token2");
        } catch (Exception wrongKey) {
            other = null;
        }
        assertNotEquals(text, other);
        assertEquals(text, CryptoUtils.decryptDefault(CryptoUtils.encryptDefault(text)));

        // Through the server: a new account with a non-ASCII name comes back decrypted, name intact.
        String name = "Zoë坦克" + System.nanoTime() % 100000;
        // The name goes in Uri-encoded and comes back encoded, hence the URLDecoder step below.
        JSONObject reply = new JSONObject(AppTestSupport.call(cb -> ApiClient.getDefaultInstance().registerUser(JsonArrayUtil.toJsonObject(
                new String[] {"user_name", Uri.encode(name), "user_password", "secret1", "user_pic", "mypic1", "login_type", "1"}), cb)));
        JSONObject user = new JSONObject(reply.getString("data"));
        assertEquals(name, URLDecoder.decode(user.getString("user_name"), "UTF-8"));

        app.setUserId(user.getString("user_id"));
        app.setLoginToken(user.getString("login_token"));
        app.setLoggedIn(true);
        assertTrue(new JSONObject(AppTestSupport.call(cb -> ApiClient.getDefaultInstance().getSelfTank("{}", cb))).getBoolean("code"));
        // With a token the server no longer accepts, the reply arrives through onSuccess as the
        // bare text send_data_error, not as the JSON that call() builds for onError.
        app.setLoginToken("stale");
        assertEquals("send_data_error", AppTestSupport.call(cb -> ApiClient.getDefaultInstance().getSelfTank("{}", cb)));
    }

    @Test
    public void plainModePassesBodiesSealedModeDecryptsAndTheRouterPageIsANetworkError() throws Exception {
        Recorder recorder = new Recorder();
        // Mode 2 passes bodies through unchanged; mode 1 takes the sealed form that seal builds
        // and decrypts it.
        ResponseHandler plain = new ResponseHandler(app, recorder, 2);
        ResponseHandler sealed = new ResponseHandler(app, recorder, 1);
        String router = "<html><head><title>MIWIFI</title></head></html>";

        plain.handleResponse("{\"code\":true}");
        plain.handleResponse(router);
        sealed.handleResponse("send_data_error");
        sealed.handleResponse(router);
        // Sealed with an empty token before any token is set in this test; the next reply uses the
        // token set just before it, so the key follows the login state.
        sealed.handleResponse(seal("{\"code\":true,\"data\":\"signed out\"}", ""));
        app.setLoginToken("tok");
        app.setLoggedIn(true);
        sealed.handleResponse(seal("{\"code\":true,\"data\":\"Zoë\"}", "tok"));

        assertEquals("{\"code\":true}", recorder.got.get(0));
        assertTrue(recorder.got.get(1) instanceof NetworkError);
        assertEquals("send_data_error", recorder.got.get(2));
        assertTrue(recorder.got.get(3) instanceof NetworkError);
        assertEquals("{\"code\":true,\"data\":\"signed out\"}", recorder.got.get(4));
        assertEquals("{\"code\":true,\"data\":\"Zoë\"}", recorder.got.get(5));
        // Six bodies and six callbacks: each input produced exactly one.
        assertEquals(6, recorder.got.size());
    }

    /** A mode-1 reply as the server seals it: 20 characters, then the Base64 cipher text keyed by them and the token. */
    private static String seal(String json, String token) throws Exception {
        String prefix = "AbCdEfGhIjKlMnOpQrSt";
        // The key is characters 10 to 24, 15 in all, of CryptoUtils.md5 of the prefix plus the
        // token; the prefix itself travels in clear as the first 20 characters.
        return prefix + CryptoUtils.encryptRaw(json, CryptoUtils.md5(prefix + "" + token).substring(10, 25));
    }
}
