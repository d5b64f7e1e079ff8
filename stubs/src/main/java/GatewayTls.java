/*
 * The gateway stand-in's TLS key: made at start with the JDK's keytool (an RSA key and its
 * self-signed certificate for 127.0.0.1 and localhost) into a PKCS12 file, password "changeit".
 * The same file is the trust store that a client run passes to its JVM
 * (-Djavax.net.ssl.trustStore=FILE -Djavax.net.ssl.trustStorePassword=changeit).
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayTls {
    public static final String PASSWORD = "changeit";

    public static SSLContext makeKey(File keyStore) throws Exception {
        keyStore.delete();
        File keytool = new File(System.getProperty("java.home"), "bin/keytool");
        Process p = new ProcessBuilder(keytool.getPath(), "-genkeypair", "-keyalg", "RSA", "-keysize", "2048",
            "-alias", "gateway", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1,DNS:localhost",
            "-validity", "30", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
            "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IOException("keytool failed: " + p.exitValue());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
