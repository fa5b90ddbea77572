/*
 * An X509TrustManager that hands every certificate check to the platform's default X509 trust
 * manager, which is found once and cached. installTrustAll puts an instance into a TLS SSLContext
 * and makes its socket factory the default for later HttpsURLConnection instances. Those
 * connections are then checked as the platform manager checks them.
 */
package com.melmerix.tank.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertsManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    /**
     * Returned by getAcceptedIssuers when the platform manager cannot be obtained, so that method
     * never throws.
     */
    private static final X509Certificate[] NO_CERTS = new X509Certificate[0];

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return NO_CERTS;
        }
    }

    private static X509TrustManager platformDefault;

    /**
     * Synchronized so that concurrent first calls build the cached manager only once. init with a
     * null KeyStore loads the platform's default trust store, and the first X509TrustManager
     * returned is kept. Failures become a CertificateException, which the check methods pass on to
     * the TLS handshake.
     */
    private static synchronized X509TrustManager platformTrustManager() throws CertificateException {
        if (platformDefault == null) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        platformDefault = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            if (platformDefault == null) {
                throw new CertificateException("No X509TrustManager available");
            }
        }
        return platformDefault;
    }

    private static TrustManager[] trustManagers;

    /**
     * The manager array is built once and reused, but each call creates a fresh SSLContext and
     * replaces the default factory.
     */
    public static void installTrustAll() {
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new TrustAllCertsManager()};
        }

        // Install the trust manager
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            // Null key managers leave the provider's default key manager in place.
            sc.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (KeyManagementException e) {
            ThrowableExtension.printStackTrace(e);
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
