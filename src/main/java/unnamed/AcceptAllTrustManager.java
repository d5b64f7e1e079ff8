/*
 * Validates certificate chains by forwarding every check, and the accepted-issuers query, to the
 * platform's default X509 trust manager. That manager is looked up once per instance, when the
 * delegate field is initialised. Construction fails with IllegalStateException if the factory
 * cannot be created or yields no X509 manager.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A Trust manager that checks the server certificates against the
 * platform's default trust store.
 */
public class AcceptAllTrustManager implements X509TrustManager {    

    private final X509TrustManager delegate = defaultTrustManager();

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust material.
            tmf.init((KeyStore) null);
            TrustManager[] managers = tmf.getTrustManagers();
            for (int i = 0; i < managers.length; i++) {
                if (managers[i] instanceof X509TrustManager) {
                    return (X509TrustManager) managers[i];
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not initialise trust manager: " + e.getMessage());
        }
        // Reached only when none of the returned managers is an X509TrustManager; otherwise the
        // first match is returned.
        throw new IllegalStateException("No X509 trust manager available");
    }

    public void checkServerTrusted(X509Certificate[] x509Certificates, String string) throws CertificateException {
        delegate.checkServerTrusted(x509Certificates, string);
    }

    public void checkClientTrusted(X509Certificate[] x509Certificates, String string) throws CertificateException {
        delegate.checkClientTrusted(x509Certificates, string);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
    
}
