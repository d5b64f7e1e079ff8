/*
 * Sends one request to a servlet URL: after a permission check it opens a URL connection, sets the
 * nfid header and any extra headers, writes the parameter Hashtable as one serialized Java object,
 * and returns the response body as a UTF-8 reader. Extra headers go out only after enableHeaders;
 * addHeader alone does not send them. The parameter table is dropped after writing, so a second
 * send on the same object throws IOException. Failures surface as IOException with a message from
 * the messages table, an ERROR: prefix marking a corrupted object stream, which expand turns into
 * its session error.
 */
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

public class ServerRequest {
    private Hashtable requestParams;
    private String emptyString;
    private String contentType;
    private NetFileApplet applet;
    private Hashtable extraHeaders;
    private InputStream responseStream;
    private boolean sendHeaders;
    private String url;

    public void disableHeaders() {
        sendHeaders = false;
    }

    public void addHeader(String header, String value) {
        extraHeaders.put(header, value);
    }

    public void enableHeaders() {
        sendHeaders = true;
    }

    public BufferedReader send() throws IOException {
        if (requestParams == null) throw new IOException("null request hashtable");
        try {
            // The permission call is run through reflection unless its vendor is VENDOR_NONE.
            // Every exception, including SecurityException, ends up as an IOException below.
            SecurityCall securitycall = AppletSecurityCalls.askPermission(AppletSecurityCalls.CONNECT);
            if (AppletSecurityCalls.VENDOR_NONE != securitycall.getVendor()) {
                try {java.lang.reflect.Method m = securitycall.getMethod();
                    m.invoke(null, securitycall.getArgs());
                } catch(Exception ex) {
                  // A forbidden-target failure is rethrown as SecurityException, any other
                  // invocation failure unchanged.
                  if (AppletSecurityCalls.isForbiddenTargetException(ex) ) {
                    throw new SecurityException(ex.toString());
                  }
                  throw(ex);
                }
            }    
            String serveraddress = url;
            URLConnection urlconnection;

            int i = 0;
            // on Apple VMs the multipart boundary is passed in the query string
            if (!contentType.equals(emptyString) && (i = contentType.indexOf("boundary=")) != -1 && (System.getProperty("java.vendor")).toUpperCase().startsWith("APPLE"))
               serveraddress = serveraddress + "?" + contentType.substring(i + 9);    

            urlconnection = (new URL(serveraddress)).openConnection();

            // on Apple VMs the session cookie is sent back explicitly
            if ((System.getProperty("java.vendor")).toUpperCase().startsWith("APPLE")) {
                urlconnection.setRequestProperty("Cookie", applet.getParameter("cookiename")+applet.getParameter("nfid") );
            }

            urlconnection.setRequestProperty("nfid", applet.getParameter("nfid"));
            if (sendHeaders && extraHeaders.size() > 0) {
                Enumeration enumeration = extraHeaders.keys();
                for (; enumeration.hasMoreElements(); ) {
                    String header = (String)enumeration.nextElement();
                    String value = (String)extraHeaders.get(header);
                    if ( value != null) {
                       urlconnection.setRequestProperty(header, value);
                    }
                }

            }

            // Caching is off so each request reaches the server, and output must be enabled before
            // getOutputStream can be called.
            urlconnection.setUseCaches(false);
            urlconnection.setDoOutput(true);
            urlconnection.setDoInput(true);
            urlconnection.setAllowUserInteraction(false);

            OutputStream outputstream = urlconnection.getOutputStream();
            ObjectOutputStream objectoutputstream = new ObjectOutputStream(outputstream);
            // The whole table goes out as one serialized object, so the servlet has to read it
            // with an ObjectInputStream; closing the stream completes the request body before the
            // response is read.
            objectoutputstream.writeObject(requestParams);
            objectoutputstream.close();
            requestParams = null;
            ObjectInputStream objectinputstream = null;
            InputStream inputstream = urlconnection.getInputStream();
            // Opening an ObjectInputStream reads a serialization header off the response, and a
            // reply without one raises StreamCorruptedException; the returned reader then
            // continues on the same stream after those bytes.
            if (!urlconnection.getContentType().trim().equalsIgnoreCase("application/octet-stream"))
                objectinputstream = new ObjectInputStream(inputstream);
            responseStream = inputstream;
            return new BufferedReader(new InputStreamReader(inputstream, "UTF8"));
        } catch (Exception exception) {
            exception.printStackTrace();
            // Only a corrupted stream gets the ERROR: prefix; every other failure, the permission
            // check and connection errors included, shares the generic message.
            if (exception instanceof StreamCorruptedException)
                throw new IOException(new StringBuffer().append("ERROR:").append((String)AppResources.messages.get("error_session_communication")).toString());
            else
                throw new IOException((String)AppResources.messages.get("error_in_communication_to_server"));
        }
    }

    ServerRequest(NetFileApplet netfileapplet, Hashtable hashtable, String s) {
        emptyString = "";
        applet = null;
        contentType = emptyString;
        extraHeaders = new Hashtable();
        sendHeaders = false;
        url = emptyString;
        applet = netfileapplet;
        requestParams = hashtable;
        url = s;
    }
}
