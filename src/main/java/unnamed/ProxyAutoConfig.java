package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * This class builds a PAC file that can be served to
 * browser . The proxy auto configuration file is a javascript
 * file executed by the browser to find the appropriate proxy.
 * This class implement the methods to build this JavaScript for
 * MANUAL and AUTO configured proxylets. 
 */
public class ProxyAutoConfig {
    /**
     * Set by downloadPacFile on any exception and read by setPacUrl just after; it is static, so
     * concurrent downloads share it.
     */
    private static boolean pacDownloadFailed = false;
    /**
     * Build the Pac script i.e. FindProxyForURL based on manual
     * or auto configuration. If a client PAC script is present, its
     * function is renamed to FindProxyForURL_client and called from the
     * generated script. Otherwise basic rules are built.
     * @param port The port location where the local proxy server 
     * listens
     */
    public static void generatePacScript(int port) {
        // get the client PAC script, if any
        String clientPacScript = ProxyConfig2.getPacScript();
        if (clientPacScript != null) {
            // Every occurrence is replaced, so the generated FindProxyForURL is the only function
            // of that name and can call the client's copy.
            clientPacScript = StringUtil.replaceAll(clientPacScript, "FindProxyForURL", "FindProxyForURL_client");
        }
        // Now add on the PS related PAC script
        StringBuffer finalPac = new StringBuffer();
        // The client function is only called when the browser runs FindProxyForURL, after the
        // whole text is loaded, so it may come after the generated one.
        String firstLevelPac = buildPacScript(clientPacScript != null, port) + "\n";
        finalPac.append(firstLevelPac + "\n");
        finalPac.append((clientPacScript != null ? clientPacScript : ""));
        ProxyConfig2.setPacText(finalPac.toString());
    }
    
    /**
     * Set the ProxyString retrieved from PacParser on server.
     * @param proxyString The string that contains proxy rules.
     */
    public static void applyProxyString(String proxyString) {
        // The string has the format of a FindProxyForURL return value
            
            if (proxyString == null || proxyString.equalsIgnoreCase("null")) {
            // by default there is no proxy
            ProxyConfig2.setProxy("DIRECT", null);                                        
            } else if (proxyString.startsWith("DIRECT")) { 
            // if return from Pac Parser directly
            ProxyConfig2.setProxy("DIRECT", null);                    
            } else {
                //If the PacParser returns a set of PROXY then there are two cases
                // 1) If it returns only one then this
                // is just like the single proxy configured . so just set this
                // into proxyconfig
                // 2) If this returns multiple entries then the whole
                // list is set into proxyconfig
                StringTokenizer listTokens = new StringTokenizer(proxyString, 
                                                                 ";");
                // Each ';'-separated entry that starts with PROXY becomes "host:port"; other
                // entries, such as DIRECT, are skipped.
                Vector proxyList = new Vector(); 
                String phost = "";
                String pport = "-1";
                while (listTokens.hasMoreTokens()) {
                    // Reset for each entry, so an entry never inherits the previous one's port.
                    phost = "";
                    pport = "-1";
                    String curToken = (String)listTokens.nextElement();
                    if (curToken.startsWith("PROXY")) {
                        int colonPos = curToken.indexOf(":");
                        if (colonPos != -1) {
                            // The host runs from after the first space to the colon; e.g. "PROXY
                            // gw:8080" gives "gw" and "8080".
                            phost = curToken.substring(curToken.indexOf(" ")+1, 
                                                       colonPos);
                            pport = curToken.substring(colonPos+1, 
                                                       curToken.length());
                        } else {
                            phost = curToken.substring(0, 
                                                       curToken.length());
                        }
                        // Add to the proxy list
                        proxyList.add(phost + ":" + pport);
                    }
                }
                
                // Exactly one entry becomes the single proxy; zero entries or several go to
                // setProxyList, so a list with every entry skipped sets an empty list.
                if (proxyList.size() == 1) {
                    // Just set this to proxyConfig as a single proxy
                    String hostport= (String) proxyList.get(0);
                    // Entries were built as host:port, so the colon is always found here.
                    phost = hostport.substring(0, (hostport.indexOf(":") != -1)?hostport.indexOf(":"):hostport.length());
                    pport = "-1";
                    if ((hostport.indexOf(":") != -1))
                        pport = hostport.substring(hostport.indexOf(":")+1, hostport.length());
                    ProxyConfig2.setSingleProxy(phost, pport);                    
                } else {
                    ProxyConfig2.setProxyList(proxyList);
                }
            } 
            
    }
    
    /**
     * Builds an if/else chain on the scheme prefix that ends in a DIRECT block; with only HTTP set
     * it reads: if http then PROXY h:p, else DIRECT.
     */
    private static String buildProtocolRules() {
        String javaScriptCode = "";
        if (ProxyConfig2.getHttpProxyHost() != null) {           
            // The substring lengths match the literals ("http:" 5, "ftp:" 4, "gopher:" 7, "https:"
            // 6), so an https URL doesn't match the http branch.
            javaScriptCode +=       "     if ( url.substring(0,5) == " + "\"http:\"" + " )      \n" +
                                                              "       {       \n" +
                                    "            return " + "\"PROXY " +  ProxyConfig2.getHttpProxyHost() +  ":"  +  ProxyConfig2.getHttpProxyPort() + "\";" + 
                                                             "     \n  " +
                                                             "     } else" +
                                                             "     \n  " ;
        }

        if (ProxyConfig2.getFtpProxyHost() != null) {            
            javaScriptCode +=       "     if ( url.substring(0, 4) == " + "\"ftp:\"" + " )      \n" +
                                                              "       {       \n" +
                                    "            return " + "\"PROXY " +  ProxyConfig2.getFtpProxyHost() +  ":"  +  ProxyConfig2.getFtpProxyPort() + "\";" + 
                                                             "     \n  " +
                                                             "     } else" +
            
            
                                                           "     \n  " ;
        }
                                  
        if (ProxyConfig2.getGopherProxyHost() != null) {
                
           javaScriptCode +=          "     if ( url.substring(0, 7) == " + "\"gopher:\"" + " )      \n" +
                                                              "       {       \n" +
                                      "            return " + "\"PROXY " +  ProxyConfig2.getGopherProxyHost() +  ":"  +  ProxyConfig2.getGopherProxyPort() + "\";" + 
                                                             "     \n  " +
                                                             "     } else" +
            
                                                     "     \n  " ;
            
        }
                                  
        if (ProxyConfig2.getHttpsProxyHost() != null) {
                                      
           javaScriptCode +=          "     if ( url.substring(0, 6) == " + "\"https:\"" + " )      \n" +
                                                              "       {       \n" +
                                      "            return " + "\"PROXY " +  ProxyConfig2.getHttpsProxyHost() +  ":"  +  ProxyConfig2.getHttpsProxyPort() + "\";" + 
                                                             "     \n  " +
                                                             "     }else " +
            
                                                          "     \n  " ;
            
        }
               
        // With no protocol proxy set, this block stands alone and always returns DIRECT.
        javaScriptCode +=              "     {       \n" +
                                       "           return " + "\"DIRECT\";" + 
                                       "      \n       }  ";
                                         
        return javaScriptCode;
    }
    
    /**
     * This method downloads a pac file from a given url and parses it
     * @param url The url at where PAC file is present
     */
    public static void downloadPacFile(String url) {
        // Download the pac file and parse it at server
        URL pacfileurl = null;
        URLConnection pacfilecon = null;
        InputStream is = null;
        byte[] pacBytes = null;
        try { 
            // Download the pac file
            do {
                // Loops again with a new url when an INS file points elsewhere, and leaves once a
                // PAC body has been read.
                pacfileurl = new URL(url);
                pacfilecon = pacfileurl.openConnection();
                // Non-http URLs never get a content type, so only the .INS suffix can mark them as
                // INS.
                String contentType = "file";
                
                // The "http" prefix covers https too.
                if (url.trim().startsWith("http")) {            
                    pacfilecon.setUseCaches(false);
                    pacfilecon.setDoInput(true);
                    pacfilecon.setAllowUserInteraction(false);
                    // The content type tells whether an INS file was downloaded
                    contentType = pacfilecon.getContentType();
                    is = pacfilecon.getInputStream();
                    
                } 
                
                if (contentType.equalsIgnoreCase("application/x-internet-signup") ||
                    url.trim().toUpperCase().endsWith(".INS")
                    ){
                    // An INS file names the AutoConfig URL of the PAC file;
                    // the download is repeated with that URL
                     
                	PropertyResourceBundle prb = null;
                    String autoConfigUrl = null;

                    try {
                        DataInputStream dis = new DataInputStream(is);
                        prb = new PropertyResourceBundle(dis);
                        // AutoConfigJSURL wins; AutoConfigURL is tried only when it is missing or
                        // blank.
                        autoConfigUrl = prb.getString("AutoConfigJSURL");
                    } catch(Exception e) { e.printStackTrace(); }
                            
                    if (autoConfigUrl != null && !autoConfigUrl.trim().equals("")) {
                        url = autoConfigUrl;
                        continue;
                    } else {
                        try {
                            autoConfigUrl = prb.getString("AutoConfigURL");
                        } catch(Exception e) { e.printStackTrace(); }
                                
                        if (autoConfigUrl != null && !autoConfigUrl.trim().equals("")) {
                            // An INS file that points to itself ends the download with nothing
                            // loaded and no failure flagged.
                            if (autoConfigUrl.trim().equalsIgnoreCase(url.trim())) {
                                return;
                            }
                            
                            url = autoConfigUrl;
                            continue;
                        } else {
                            // With neither key set, the method returns without a PAC and without
                            // flagging failure, so setPacUrl reports success.
                            return;
                        }
                    }                    
        }
        
                
                InputStream in = pacfilecon.getInputStream();
                DataInputStream din = new DataInputStream (in);
                
                byte[] buf = new byte[128];
                int bytes_read = 0;

                // Read the byte array from the server
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();

                DataOutputStream dout = new DataOutputStream (baos);

                // Read the whole stream from server
                do {
                    try {
                        // A read error ends the loop like end of stream, keeping the bytes read so
                        // far.
                        bytes_read=din.read(buf);
                        if ( bytes_read>0 )
                            dout.write (buf, 0, bytes_read);
                    } catch (IOException ex) {
                        bytes_read = 0;
                    }
                }
                while ( bytes_read > 0 );

                try {
                    dout.flush();
                    pacBytes = baos.toByteArray();

                    din.close();
                    dout.close();
                } catch(Exception e) {
                    e.printStackTrace();
                    }
                    break;                                
            }
            while (true);
                
            
            // Decoded with the platform default charset.
            String filecontent = new String(pacBytes);
        
            // Set the entire content of Pac file
            ProxyConfig2.setPacFileContent(filecontent);
           
            // Make a post connection and pass the file - rather a string to server. 
            // The server side servlet will take care of parsing the file and translating
            // into proxy setting for proxylet
            String filecontentstr= URLEncoder.encode(filecontent);
            // Send the file to server
            String hostaddr = "255.255.255.255";
            // If the local address can't be resolved, the preset value is sent as clientIP.
            try {
                hostaddr= InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) { }

            // The address needs to be appended to the query string
            String urlpath = ProxyConfig2.getPacServiceUrl()+
                             "?command=parsePacFile" + 
                             "&clientIP=" + hostaddr +
                             "&serverURL=" + ProxyConfig2.getServerUrl();
                                     
                                        
            // The PAC text was URL-encoded, so its '&', '=' and newlines can't split this single
            // form field.
            String content = "PacFileBody=" + filecontentstr;
                
            URLConnection urlconnec = null;
            // The service path is appended to the server URL after a '/', and the server URL is
            // also sent in the query.
            URL u = new URL(ProxyConfig2.getServerUrl() + "/" + urlpath);
            
            urlconnec = u.openConnection();

            // allow both input and output operations
            urlconnec.setDoOutput(true);

            // create an output stream object to this URL
            OutputStreamWriter out =
                new OutputStreamWriter(urlconnec.getOutputStream());
            // Written in the platform default charset; sending a body makes an HTTP request a
            // POST.
            out.write(content);
            out.flush();
            
            BufferedReader dis = new BufferedReader(new InputStreamReader(urlconnec.getInputStream()));
            StringBuffer sbuf = new StringBuffer();
            String line = null;
            // readLine drops the line breaks, so a reply of several lines is joined into one
            // string.
            while((line=dis.readLine()) != null) {
                sbuf.append(line);
            }
       
            // Now parse the string and set it.
            applyProxyString(sbuf.toString().trim());
            
            out.close();
            dis.close();

        } catch (Exception e) {
            // Any failure, including one inside applyProxyString, reaches setPacUrl only through
            // this flag.
            pacDownloadFailed = true;
            e.printStackTrace();
        }
    
    }    
    
   
    /*
     * Reads a local PAC file and builds the PAC script with a fixed
     * bypass list and port, for testing.
     */
    public static void loadLocalPacTest(String args[]) throws Exception {
        FileInputStream fs = new FileInputStream("/home/devuser/plet/ps/srap/src/com/sun/portal/proxylet/applet/browserpref/proxy.pac");
        int ff = fs.available();
        byte[] fileb = new byte[ff];
        fs.read(fileb, 0, ff);
        fs.close();
        String bypassstr = "intranet.example vendor.example";
        ProxyConfig2.setNoProxyList(bypassstr);

        generatePacScript(8888);
    }

    /**
     * Sets a static proxy list. So will invoke the set method in ProxyConfig2 and then
     * generate the PAC script depending upon the values in it.
     * @param proxywithport The list of static proxy .
     * @return the result of isActive(), or false for a null list
     */
    public static boolean setManualProxy(String proxywithport) {
        // just set the proxy
        if(proxywithport == null) {
            return false;
        }

        ProxyConfig2.setProxy("MANUAL", 
                              StringUtil.replace(proxywithport, "=", 
                              "://"));
        // MANUAL mode makes buildPacScript emit the per-protocol rules when there is no client
        // script.
        ProxyConfig2.setMode("MANUAL");
        return isActive();
    }    
     
    /**
     * Sets the AUTO configuration mode and downloads pac file from 
     * a given url
     * @param url The url at which a PAC file is located
     * @return Success or failure in enabling the AUTO mode
     */
    public static boolean setPacUrl(String url) {
        if(url == null)
        {
            return false;
        }
            
        // download from the url
        pacDownloadFailed = false;
        // The flag was cleared just before, so only this download's failure counts.
        downloadPacFile(url);
        if (pacDownloadFailed) {
            return false;
        }
       
        // The mode changes only after a download that didn't fail.
        ProxyConfig2.setMode("PAC");
            
        return isActive();
    }    
    
    /**
     * Builds Generic PAC script . URLs matching the exclude list are sent
     * to the local proxy server.
     * @param clientPac Whether there is a client side Pac script
     * @param port The port location at which that local proxy server is running
     * @return The pac script string thats built
     */
    private static String buildPacScript(boolean clientPac, int port) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("function FindProxyForURL(url, host) ");
        buffer.append("\n");
        buffer.append(" { ");
        buffer.append("\n");
        
        // Now get the Exclude list
        String excludestr = ProxyConfig2.getExcludeList(); 
        // Space-separated patterns; getExcludeList must not return null, or the tokenizer throws.
        StringTokenizer exclst = new StringTokenizer(excludestr, " ");
        
  
        // E.g. the list "a b" gives two shExpMatch terms joined by ||; the trailing || is cut
        // below, and an empty or blank list gives "false".
        buffer.append("    if(");
        // If there is URL then construct the JavaScript
        while (exclst.hasMoreTokens()) {
            buffer.append("\n");
            buffer.append("        ");            
            buffer.append("shExpMatch(");
            buffer.append("url, ");
            buffer.append(" \"*//*" + exclst.nextToken().toLowerCase() + "*\") ||");
        }
        // remove the last || part; with no hosts nothing is excluded
        if (excludestr.trim().length() > 0) buffer.delete(buffer.length()-2, buffer.length());
        else buffer.append("false");
        
        buffer.append(")");
        buffer.append("\n");
        // start the true function
        buffer.append("    {");
        buffer.append("\n");
        buffer.append("        "); 
        // The host comes from ProxyConfig2 and the port from the caller.
        buffer.append("return \"PROXY "  + ProxyConfig2.getLocalProxyHost() + ":" + port + "\";"); 
        buffer.append("\n");
        buffer.append("    }");
        buffer.append("\n");
        buffer.append("    else");
        buffer.append("\n");
        // start the else part
        buffer.append("    {");
            
        // Check if there is a client pac function
        if(clientPac) {
            buffer.append("\n");
            buffer.append("        ");
            // The generated script shows an alert every time the client function is used.
            buffer.append("alert(\"Calling client proxy function\");");
            buffer.append("\n");
            buffer.append("         var hosta= FindProxyForURL_client(url, host); ");
            buffer.append("\n");
            buffer.append("        return hosta;");
        } else {
            buffer.append("\n");
            // getMode must not be null here; any mode other than MANUAL returns DIRECT for URLs
            // that aren't excluded.
            if (ProxyConfig2.getMode().equals("MANUAL")) {
                // This is the case where there is manual proxy enabled.
                // just build rules based directly on proxy
                buffer.append(buildProtocolRules());
            } else {
                buffer.append("         return \"DIRECT\"; ");
            }
                
            buffer.append("\n");
        }
        
        // end the else part
        buffer.append("\n");
        buffer.append("    }");  
        buffer.append("\n");
        // close the function
        buffer.append(" } "); 
        // Now construct the PAC script
        return buffer.toString();       
    }
 
    /**
     * Writes the PAC script to c:\proxy.pac, for debugging,
     * especially to use in browser local config.
     */
    public static void writePacToFile(int port) {
        FileOutputStream fout = null;
        try {
            Log.debug("write pac file to var tmp");
            fout = new FileOutputStream("c:\\proxy.pac");
            // Written without a client script, in the platform default charset.
            fout.write(buildPacScript(false, port).getBytes());
            fout.flush();
            fout.close();
        } catch(Exception e) { e.printStackTrace(); }
    }        
    
    /**
     * Calls a JavaScript method with a single empty string argument
     * @param jsMethod Name of the java script method to be called
     * @param jsObject The Java Script Object in which the Method is present
     * @return The return value of the java script method
     */
    public static String callJsMethod(String jsMethod, JSObject jsObject) {
        String result = "";
        String[] arg = null;
        try {
            arg = new String[1];
            arg[0] = new String("");
        } catch(Exception zie) {
            Log.error ("Could not get applet context");
            zie.printStackTrace();
        }
        try {
            // A null from the script makes toString throw, so "" is returned, as for any failed
            // call.
            result = jsObject.call(jsMethod, arg).toString();
            } catch(Exception zie) {
            Log.error ("Could not get value from getClip");
            zie.printStackTrace();
        }
        return result; 
    }
    
    /**
     * Checks if proxylet is active.
     * @return Always returns true
     */
    public static boolean isActive() {
        return true;
    }
}
