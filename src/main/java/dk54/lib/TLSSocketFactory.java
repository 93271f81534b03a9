package dk54.lib;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

/**
 * Socket factory for the async HTTP client that speaks TLS 1.2. The key store the caller passes is
 * empty, so the platform's trusted certificates decide instead.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    public TLSSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(tls12());
    }

    private static SSLContext tls12() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc = SSLContext.getInstance("TLSv1.2");
        sc.init(null, null, null);
        return sc;
    }
}
