package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Vector;

import sun.net.www.protocol.http.HttpURLConnection;

/**
 * Handler for the local proxy. It forwards the client's HTTP requests to the
 * gateway, optionally through a tunnel opened via the configured proxy.
 */
public class ProxyTunnelHandler implements ProxyHandler {
    /**
     * Opens a socket to the configured proxy and asks it, with an HTTP/1.0 CONNECT, for a tunnel
     * to the gateway host and port. It returns the socket just past the proxy's reply headers, so
     * the caller can talk to the gateway over it.
     */
    private Socket openProxyTunnel() throws IOException {           
        //Open the socket connection to proxy
        Socket proxySock = null;
        try {
            proxySock = new Socket(ProxyConfig2.getProxyHost(), 
                                   ProxyConfig2.getProxyPort());            
                                           
        } catch (Exception e) {
            // Any failure, including an unknown proxy host, becomes this one IOException, and the
            // cause is not kept.
            throw new IOException("Could not establish a connection with proxy");
        }

        OutputStream outStream = proxySock.getOutputStream();
        String connectString = 
            "CONNECT " + ProxyConfig2.getTargetHost() + ":" + ProxyConfig2.getTargetPort() + " " + "HTTP/1.0\r\n" +
            "User-Agent: " + HttpURLConnection.userAgent + "\r\n\r\n";
        
        // Allow Ascii only for the connect string
        byte connectBytes[];
        try {
            // If the runtime does not know this charset name, the platform default encoding is
            // used.
            connectBytes = connectString.getBytes("ASCII7");
        } catch (UnsupportedEncodingException ex) {
            connectBytes = connectString.getBytes();
        }                   
                   
        outStream.write(connectBytes);
        outStream.flush();

        /* Keep the status line and skip the rest of the reply headers. */
        byte replyBuf[] = new byte[200];
        // Counts line feeds in a row. Only carriage returns may come between them, so the loop
        // stops at the blank line that ends the headers. Reading one byte at a time leaves
        // everything after the headers unread in the stream.
        int newlines = 0;
        boolean firstTime = true;
        int len = 0;
        InputStream in = proxySock.getInputStream();
        do {
            int ch = in.read();
            // End of stream before the blank line means the proxy closed without a full reply.
            if (ch < 0) {
                throw new IOException("Unexpected EOF from proxy");
            }
            // The first line feed ends the status line, so only that line is kept. At most 200 of
            // its bytes are stored and the rest are dropped.
            if (ch == '\n') {
                if (firstTime) {
                    firstTime = false;
                }
                newlines++;
                continue;
            }
            if (ch == '\r') {
                continue;
            }
            // Any other byte resets the count, so "\r\n\r\n" and "\n\n" both end the loop but a
            // single line break does not.
            newlines = 0;
            if (firstTime && (len < replyBuf.length))
                replyBuf[len++] = (byte) ch;
        } while (newlines < 2);

        String line = null;

        try {
            line = new String(replyBuf, 0, len, "ASCII7");
        } catch (UnsupportedEncodingException ex) {
            line = new String(replyBuf, 0, len);
        }
        // The match ignores case and may sit anywhere in the status line. For example, "HTTP/1.0
        // 200 Connection established" passes, while any other status fails and is quoted in the
        // exception.
        if (line.toLowerCase().indexOf("200 connection established") == -1) {
            /* The proxy did not accept the tunnel */
            throw new IOException("Unable to tunnel through " +
                                  ProxyConfig2.getProxyHost() +
                                  ":" + 
                                  ProxyConfig2.getProxyPort() +
                                  ".  Proxy returns \"" +
                                   line + "\"");
        }
        
        // The socket stays open, and the caller closes it.
        return proxySock;
    }    
    
    /**
    * Rewrites the request line so that it carries the complete target URL.
    * A request from the client application looks like:
    * GET / HTTP/1.0
    * Host: host.example
    * (Blank Line)
    *
    * while the gateway expects the full URL in the request line, e.g.:
    * GET /http://host.example:80/ HTTP/1.0
    * (blank line)
    * When a non-secure proxy is enabled, the gateway URL is put in front as well.
    */
    private void rewriteRequestLine(HttpMessage httpMessage) {
        String fwdProxyDirective;
        String targetDirective;
        // A port of -1 means the request gave none, and 80 is used in the target URL.
        String targetHost = httpMessage.getHost() ;               
        
        /////////////////////////////////////////////////////////////////////////////////
        // First construct the URL for the gateway
        /////////////////////////////////////////////////////////////////////////////////
        fwdProxyDirective = "http://" + ProxyConfig2.getTargetHost() + ":" + ProxyConfig2.getTargetPort();
        
        /////////////////////////////////////////////////////////////////////////////////
        // Now construct for Target server.. the URL http://targetserver:targetport
        /////////////////////////////////////////////////////////////////////////////////
        targetDirective = "http://" + targetHost + ":" +
                          ((httpMessage.getPort() == -1) ? 80 : httpMessage.getPort());
        
        // With a non-secure proxy enabled, the gateway URL is prefixed to the target URL
        if (ProxyConfig2.isProxyEnabled() && !ProxyConfig2.getProxyType().equalsIgnoreCase("secure")) {        
            httpMessage.setRequestLine(httpMessage.getMethod() + " " +
                                       fwdProxyDirective + "/" + targetDirective +
                                       httpMessage.getPath() + " " + httpMessage.getVersion());
        }
        else {
            // Otherwise only the target URL is used
            httpMessage.setRequestLine(httpMessage.getMethod() + " " +
                                       "/" + targetDirective +
                                       httpMessage.getPath() + " " + httpMessage.getVersion());        
        
        }
    }

    /**
     * Forwards one HTTP request to the gateway and writes the gateway's
     * response back to the client. The request body is read up to its
     * Content-Length; the whole response is read before it is sent to the
     * client. A session cookie set by the gateway is stored in the configuration.
     */
    public void process(HttpMessage request,  
                        ProxyInputStream fromClient, OutputStream toClient) throws IOException {
        // These start as null so the finally block closes only what was actually opened.
        ProxyInputStream  fromGateway = null;                        
        ProxyOutputStream  toGateway = null;                        
        // Object for the response from the gateway
        HttpMessage response;                        
        // Tunnel through the proxy, if one is used
        Socket tunnelSock = null;
        try {
            // First modify the request line 
            rewriteRequestLine(request);
                                        
            // set the cookie header
            request.setHeader("Cookie", ProxyConfig2.getSessionCookie().getName() + 
                                               "=" + ProxyConfig2.getSessionCookie().getValue());
            
            // remove proxy connection header
            request.removeHeader("Proxy-Connection");
            // remove connection header
            request.removeHeader("Connection");
                                        
            // get the data
            int contentLength = request.getContentLength("Content-Length");
            // Chunked transfer is not supported; only Content-Length bytes are read
            byte body[] = new byte[contentLength];
            // A read may return fewer bytes than asked for, so the loop goes on until
            // contentLength bytes have arrived or the client reaches end of stream. In that case
            // the rest of body stays zero.
            for (int count = 0, len = 0; len < contentLength && count != -1; len += count) {
                count = fromClient.read(body, len, contentLength - len);
            }
                                           
            // Set the proxylet header, to identify it at server side
            request.addHeader("PS-Proxylet", "RT-Proxylet=true");
            
            // Open a tunnel connection to your proxy and send a CONNECT message
            if (ProxyConfig2.getProxyType().equalsIgnoreCase("secure") && 
                 ProxyConfig2.isProxyEnabled()) {
                // A CONNECT tunnel is opened only for a "secure" proxy type. This matches the else
                // branch of rewriteRequestLine, which then leaves out the gateway URL prefix.
                tunnelSock = openProxyTunnel();
            }
                        
            // Open a connection to the gateway, through the tunnel if there is one
            try {
                // The gateway connection runs over tunnelSock when it is not null.
                GatewayConnection conn = ConnectionFactory.create(ProxyConfig2.getGatewayName());
                conn.connect(ProxyConfig2.getTargetHost(), 
                             ProxyConfig2.getTargetPort(), tunnelSock);

                fromGateway = new ProxyInputStream(conn.getInputStream());
                toGateway = new ProxyOutputStream(conn.getOutputStream());
            }  catch (Exception e) {
                e.printStackTrace();
                // Any failure here, runtime exceptions included, is reported as this single
                // IOException.
                throw new IOException("COULD not establish a connection with gateway");
            }

            // Send the request to the gateway
            request.writeTo(toGateway);
            // write data to gateway
            toGateway.write(body, 0, body.length);
            // The flush comes before reading the response, so the request is not left sitting in a
            // buffer.
            toGateway.flush();

            // get the response from Gateway
            response = new HttpMessage();
            response.readFrom(fromGateway);

            // check for session cookie. If its there save it
            Vector cookies = response.getHeaderValues("Set-cookie");
            if (cookies != null && !cookies.isEmpty()) {
                // Only the cookie with this name replaces the stored session cookie.
                Cookie c = Cookie.find("iPlanetDirectoryPro", cookies);
                if (c != null) ProxyConfig2.setSessionCookie(c);
            }
             
            byte response_bytes[] = new byte[8192];
            int bytes_read=0;
                        
            ByteArrayOutputStream responseBOS = new ByteArrayOutputStream();
            // read the whole response 
            while ((bytes_read = fromGateway.read(response_bytes, 0, 8192)) != -1) {
                responseBOS.write(response_bytes, 0, bytes_read);
            }
            ByteArrayOutputStream headersBOS = new ByteArrayOutputStream();
            // The headers go to a buffer, so the client receives them first and then the body.
            response.writeTo(new ProxyOutputStream(headersBOS));
            // write to the client
            try {
                toClient.write(headersBOS.toByteArray(), 0, headersBOS.size());
                toClient.write(responseBOS.toByteArray(), 0, responseBOS.size());
                toClient.flush();
            } catch(Exception zIo) {
                // The browser has disconnected
                Log.debug(request.toString());
                Log.debug(zIo.getMessage());
                // Only the message is carried into the new IOException.
                throw new IOException(zIo.getMessage());
            }
        } catch (IOException zEx) {
            // IOExceptions pass through unchanged. Runtime exceptions are not caught here.
            throw zEx;
        } finally {
            // Both client streams are closed even on success, so each call serves exactly one
            // request. Errors on close are ignored, and one that throws skips the closes after it.
            try {
                // close the objects
                fromClient.close();
                toClient.close();                
                if (fromGateway != null) {
                    fromGateway.close();
                }
                if (toGateway != null) {
                    toGateway.close();
                }
                if (tunnelSock != null) {
                    tunnelSock.close();
                }                
            } catch(Exception zIgnore) {}
        }
    }
}
