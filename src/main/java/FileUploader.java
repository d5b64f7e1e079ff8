/*
 * Uploads one local file to the upload servlet in a series of POST requests, each on a new
 * connection to the same session URL. runUpload checks file and connect permissions, opens a
 * progress dialog and then loops. Each pass writes form fields into requestBuffer, builds a
 * 128-byte header carrying that block's length, sends header then fields, and lets sendFile stream
 * file bytes and read the servlet's serialized String reply. sequenceNo numbers the requests from
 * 1, and the loop ends once end of file, acceptance on the status dialog or a failed request sets
 * last.
 */
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/* uploads data streams to host */
class FileUploader {
    private Hashtable formData;  
    String header = "";
    String lineSeparator =  "\n";
    ByteArrayOutputStream requestBuffer;   
    String sessionId = null;    
    private NetFileApplet applet; 
    /**
     * Byte size of the buffered field block; writeFormFields sets it and buildHeader reads it, so
     * they must run in that order.
     */
    int headerLength = -1;  
    /**
     * Result of the last file read, kept across requests; it starts at 0, and once it is -1
     * runUpload sends a closing request with SNo -999.
     */
    int bytesRead;
    private String localPath;
    private String fileName; 
    private final ConflictHandler  factory;
    OutputStream outputStream = null;     
    InputStream responseStream = null; 
    FileInputStream fileStream = null; 
    private MainPanel frame; 
    private Entry selectedNode;
    URLConnection connection = null;    
    int sequenceNo = 1;    
    /* set when the upload loop should stop */
    boolean last = false;      
    long totalBytes = 0;
    long bytesSent = 0;
    long percentDone = 0;
     
    /**
     * Example: a 57-byte field block gives the header NFUP57END.
     */
    private void buildHeader() {
        header = "NFUP"+headerLength+"END";
    }  
    public void setFileName(String fileName) {
        this.fileName = fileName;
        formData.put("filename", this.fileName);
    }  
    /**
     * The header bytes go into a zero-filled 128-byte array, so NFUP57END is followed by 119 zero
     * bytes and then the line separator.
     */
    private void writeHeader() throws IOException {
        byte arr[] = new byte[128];        
        byte[] bytes = header.getBytes();
        System.arraycopy(bytes, 0, arr, 0, bytes.length);
        outputStream.write(arr);        
        outputStream.write(lineSeparator.getBytes());
        outputStream.flush();          
    }
    private String getSessionId() {
        // Computed once as the millisecond timestamp followed by this object's hash code, so every
        // request in one upload carries the same id.
        if (sessionId == null)
            sessionId = currentTimestamp()+hashCode();
        return sessionId;
    }
    /*
    -- Writes at most 16 buffer-sized chunks per connection (only one on the first request),
       then reads the servlet's response. Returns false on any error.
    */
    private boolean sendFile(BaseDialog status) throws Exception {
        int MAX_CHUNKS=16;        
        // Trace for a 300,000-byte file: request 1 sends 8,192 bytes, requests 2 and 3 send
        // 131,072 each (270,336 in total), and request 4 sends the remaining 29,664 and reads -1.
        // Because bytesRead is then -1, the next pass of runUpload sends SNo -999 with no data.
        if (sequenceNo==1) MAX_CHUNKS = 1;
        int chunks = 0;        
        String line = ""; 
        try {
            while ((chunks<MAX_CHUNKS) &&
                   (bytesRead!=-1) &&
                   !status.isAccepted()) {
                bytesRead = fileStream.read(buffer);                
                if (bytesRead>=0) {
                    bytesSent+=bytesRead;
                    outputStream.write(buffer, 0, bytesRead);
                    outputStream.flush();                                      
                    chunks++;
                    status.updateProgress(bytesSent);
                    if (totalBytes>0) {
                        // Integer percentage, e.g. 139,264 sent of 300,000 gives 13,926,400 /
                        // 300,000 = 46.
                        percentDone = (bytesSent*100)/totalBytes;
                        status.setMessages((String)AppResources.messages.get("sending_data_to_server"), 
                                            percentDone+"%");        
                    } 
                }
            }
            // Closing the request stream ends the POST body before getInputStream sends the
            // request and waits for the reply.
            outputStream.flush();        
            outputStream.close(); 
            line = "";
            responseStream = connection.getInputStream();
            // A String is serialized without a class descriptor, so it is read without calling
            // resolveClass; any other object fails with InvalidClassException, which the catch
            // turns into false.
            ObjectInputStream dis =  new ObjectInputStream(responseStream) {
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                    throw new InvalidClassException(desc.getName(), "unexpected class in response");
                }
                protected Class resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy", "unexpected class in response");
                }
            };
            String response = ((String)dis.readObject()).trim();
            boolean error = false; 
            line = "";
            // Checked before the general ERROR: prefix, which would also match this reply.
            if (response.startsWith("ERROR: Invalid session")) {
                String errorMessage =
                   (String)AppResources.messages.get("applet_warning52") +
                   (String)AppResources.messages.get("applet_warning53");
                frame.showError(errorMessage);
                // Thrown inside the try, so the catch below turns it into a false return after the
                // error has been shown.
                throw new Exception(errorMessage);                
            }
            if (response.startsWith("ERROR:")) {
                String error_message = response.substring("ERROR:".length());
                frame.showError(error_message);   
                throw new Exception(error_message);             
            } 
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {                        
            try { 
                if (responseStream!=null) responseStream.close();    
                if (outputStream!=null) outputStream.close();                 
            } catch(Exception e) {}
        } 
    }

    public boolean upload() throws Exception {
        // Returns whatever the handler's fileExists decides for these form fields; no data is sent
        // here.
        return factory.fileExists(frame, formData);
    }    
	FileUploader(ConflictHandler factory, MainPanel frame, String localPath, String fileName, Entry selectedNode) {
        this.factory = factory;
        this.localPath = localPath;
        this.frame = frame;
        this.fileName = fileName;         
        this.selectedNode = selectedNode;
        
        // The parameters come from the handler for the selected node, and filename is added on
        // top; setFileName keeps that entry in step with the field.
        formData = factory.buildParams(selectedNode);       
        applet = frame.getApplet();        
        formData.put("filename", fileName);
    }
    /**
     * Read size per chunk: 16 chunks move at most 131,072 bytes per request, and the first request
     * moves at most 8,192.
     */
    private byte[] buffer = new byte[8192];   
    private URL buildUrl() throws Exception {
        // Same URL for every request, the servlet URL plus ?id= and the session id.
        String startingPage = AppResources.uploadServletUrl+"?id="+getSessionId();
        URL startingURL = new URL(startingPage);        
        return startingURL;
    }
    private void flushRequest() throws IOException {
        outputStream.write(requestBuffer.toByteArray());
        outputStream.flush();
        requestBuffer.close();
    }  
     
    /* sends the local file in a sequence of requests */
    public void runUpload() {
        BaseDialog status = null;
        try {
            // When the vendor is not VENDOR_NONE, the returned method is invoked statically with
            // its arguments; a forbidden-target failure becomes a SecurityException, and any other
            // failure is rethrown to the outer catch.
            SecurityCall call = AppletSecurityCalls.askPermission(AppletSecurityCalls.FILE);
            if (AppletSecurityCalls.VENDOR_NONE != call.getVendor()) {
                try {
                    call.getMethod().invoke(null, call.getArgs());
                } catch (Exception e) {
                    if (AppletSecurityCalls.isForbiddenTargetException(e)) {
                        throw new SecurityException(e.toString());
                    }
                    throw e;
                }
            }
            SecurityCall call2 = AppletSecurityCalls.askPermission(AppletSecurityCalls.CONNECT);
            if (AppletSecurityCalls.VENDOR_NONE != call2.getVendor()) {
                try {
                    call2.getMethod().invoke(null, call2.getArgs());
                } catch (Exception e) {
                    if (AppletSecurityCalls.isForbiddenTargetException(e)) {
                        throw new SecurityException(e.toString());
                    }
                    throw e;
                }
            }
            File file = new File(localPath);
            // File.length returns 0 for a missing file, so the dialog opens at 0% and the
            // FileInputStream below then throws to the outer catch.
            long length = file.length();
            status = new BaseDialog(frame, localPath, length);
            status.showSized(450, 250);
            long sent = 0;
            // sent is 0 here, so both branches show 0%.
            if (length > 0) {
                status.setMessages((String)AppResources.messages.get("sending_data_to_server"),
                                   (sent*100)/length+"%");
            } else if (length == 0) {
                status.setMessages((String)AppResources.messages.get("sending_data_to_server"),
                                   length+"%");
            }
            URL url = buildUrl();
            requestBuffer = new ByteArrayOutputStream();
            fileStream = new FileInputStream(file);
            totalBytes = file.length();
            do {
                // Acceptance on the status dialog still sends one last request numbered -888;
                // sendFile's loop also stops on isAccepted, so it carries no file data.
                if (status.isAccepted()) {
                    sequenceNo = -888;
                    last = true;
                }
                try {
                    if (bytesRead == -1) {
                        sequenceNo = -999;
                        last = true;
                    }
                    configureConnection(url);
                    outputStream = getRequestStream();
                    // Emptied so each request's field block holds only its own fields and
                    // headerLength measures just those.
                    requestBuffer.reset();
                    formData.put("SNo", new Integer(sequenceNo).toString());
                    writeFormFields(formData, sequenceNo);
                    buildHeader();
                    writeHeader();
                    flushRequest();
                    // A failed request ends the loop, and a successful one advances the number for
                    // the next request.
                    if (!sendFile(status)) {
                        last = true;
                    } else {
                        sequenceNo++;
                    }
                } catch (Exception e) {
                    // Returning from here still runs the finally below, so the status dialog is
                    // closed and the frame's UPLOAD dialog is closed too.
                    frame.showError(e.getMessage());
                    e.printStackTrace();
                    try {
                        if (fileStream != null) fileStream.close();
                        fileStream = null;
                        return;
                    } catch (IOException ex) {
                        return;
                    }
                }
            } while (!last);
        } catch (Exception e) {
            frame.showError(e.getMessage());
            e.printStackTrace();
            try {
                if (fileStream != null) fileStream.close();
                fileStream = null;
                return;
            } catch (IOException ex) {
                return;
            }
        } finally {
            // Runs on success, error and early return alike.
            if (status != null) {
                status.setVisible(false);
                status.dispose();
                status = null;
            }
            frame.closeDialog("UPLOAD");
        }
    }

    /* writes the form fields; the full set only with the first request */
    private void writeFormFields(Hashtable fields, int sequenceNo) throws IOException {
        writeField("SNo=", (String)fields.get("SNo"));
        if (sequenceNo==1) {
            writeField("locale=",(String)fields.get("locale"));
            writeField("domain=",(String)fields.get("domain"));
            writeField("machine=",(String)fields.get("machine"));
            writeField("type=",(String)fields.get("type"));
            writeField("username=",(String)fields.get("username"));
            writeField("dir=",(String)fields.get("dir"));
            writeField("VMS=",(String)fields.get("VMS"));
            writeField("pass=",(String)fields.get("pass"));
            writeField("machine_encoding=",(String)fields.get("machine_encoding"));
            writeField("filename=",(String)fields.get("filename")); 
        } 
        // Example: on a later request the block is only SNo=2 and a newline, so headerLength is 6
        // and the header reads NFUP6END.
        headerLength = requestBuffer.size();        
    }
    private OutputStream getRequestStream() throws IOException { 
        return connection.getOutputStream();
    }              

    private String currentTimestamp() { 
        return new Long(System.currentTimeMillis()).toString();
    }
    private void configureConnection(URL u) throws IOException {
        connection = u.openConnection();
        // On JVMs whose vendor starts with APPLE, the cookie is set by hand from the applet's
        // cookiename and nfid parameters; the nfid header is sent on every JVM.
        if ((System.getProperty("java.vendor").toUpperCase()).startsWith("APPLE")) {
			connection.setRequestProperty("Cookie", 
            applet.getParameter("cookiename")+applet.getParameter("nfid"));            
        }
        connection.setRequestProperty("nfid", applet.getParameter("nfid")); 		
        connection.setUseCaches(false);        
        connection.setDoOutput(true);        
        connection.setDoInput(true);        
        connection.setAllowUserInteraction(false); 
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }	

    private final static String encoding = "ISO-8859-1"; 
    private void writeField(String fieldName, String value) 
        throws IOException { 
        Object ishandled = null;  
        Object sourceEncoding = null;         
        String id = "";                        
        byte[] key = fieldName.getBytes(encoding);
        // Each field becomes name, URL-encoded value and newline, e.g. SNo=1 followed by a line
        // break; the name is written as ISO-8859-1 bytes.
        byte[] b = UrlEncoder.encode(value, "UTF8", '%').getBytes(encoding);
        requestBuffer.write(key);
        requestBuffer.write(b);
        requestBuffer.write(lineSeparator.getBytes());
    }	
}
