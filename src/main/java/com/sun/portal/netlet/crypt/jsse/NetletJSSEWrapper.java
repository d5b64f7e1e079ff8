package com.sun.portal.netlet.crypt.jsse;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens the gateway connection with the JDK's JSSE: a new TLS socket, or TLS over a socket already
 * open (through a proxy). The gateway's certificate is checked against the JVM's trust store
 * (javax.net.ssl.trustStore); with a client certificate the JVM's key store
 * (javax.net.ssl.keyStore) gives it.
 */
public class NetletJSSEWrapper {
    private SSLSocketFactory factory;

    public void init(boolean clientCert) throws Exception {
        SSLContext context;
        if (clientCert) {
            // The default context reads the JVM's key store, which gives the client certificate.
            context = SSLContext.getDefault();
        } else {
            context = SSLContext.getInstance("TLS");
            // Without a client certificate, a fresh context is built with the JDK defaults.
            context.init(null, null, null);
        }
        factory = context.getSocketFactory();
    }

    public Socket connect(String host, int port, String[] ciphers) throws Exception {
        return handshake((SSLSocket) getFactory().createSocket(host, port), ciphers);
    }

    public Socket connect(Socket socket, String host, int port, String[] ciphers) throws Exception {
        // true: closing the TLS socket also closes the socket it wraps.
        return handshake((SSLSocket) getFactory().createSocket(socket, host, port, true), ciphers);
    }

    public void cleanup() {
        factory = null;
    }

    private SSLSocketFactory getFactory() throws Exception {
        // The factory is made on first use, and again after cleanup, without a client certificate.
        if (factory == null) {
            init(false);
        }
        return factory;
    }

    private Socket handshake(SSLSocket socket, String[] ciphers) throws IOException {
        if (ciphers != null) {
            String[] suites = jdkSuites(ciphers, socket.getEnabledCipherSuites());
            if (suites.length > 0) {
                socket.setEnabledCipherSuites(suites);
            }
        }
        socket.setTcpNoDelay(true);
        SSLParameters params = socket.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(params);
        // Starting the handshake here makes certificate or host name errors show up in connect,
        // not on the first read or write.
        socket.startHandshake();
        return socket;
    }

    /**
     * Maps the rule's cipher suite names (e.g. "SSL_RSA_WITH_RC4_128_MD5", "KSSL_" prefixed for the
     * KSSL path) to suites the JDK enables, in the rule's order: a name the JDK enables is kept,
     * "SSL_" reads "TLS_", and a suite the JDK no longer enables (RC4, DES, 3DES, MD5, RSA key
     * exchange) gives the enabled ECDHE-RSA AES-GCM suite of the same strength (256 for 3DES and
     * 256-bit suites, else 128).
     */
    public static String[] jdkSuites(String[] names, String[] enabled) {
        // The LinkedHashSet keeps the rule's order and drops duplicates. For example,
        // "KSSL_SSL_RSA_WITH_3DES_EDE_CBC_SHA" becomes "TLS_RSA_WITH_3DES_EDE_CBC_SHA" and, if
        // that is not enabled, "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384".
        Set<String> on = new LinkedHashSet<String>(Arrays.asList(enabled));
        Set<String> suites = new LinkedHashSet<String>();
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null || names[i].equals("null")) {
                continue;
            }
            String name = names[i].trim();
            if (name.startsWith("KSSL_")) {
                name = name.substring(5);
            }
            if (name.startsWith("SSL_")) {
                name = "TLS_" + name.substring(4);
            }
            if (!on.contains(name)) {
                name = (name.indexOf("256") != -1 || name.indexOf("3DES") != -1)
                    ? "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384" : "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
            }
            // A fallback the JDK does not enable is dropped too, so the result can be empty.
            if (on.contains(name)) {
                suites.add(name);
            }
        }
        return suites.toArray(new String[suites.size()]);
    }
}
