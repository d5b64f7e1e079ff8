import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

// Worker thread that uploads the LOCAL file to the server in a
// series of HTTP POST requests. Each request carries a 128 byte
// boundary block, the url-encoded form fields and a chunk of the
// file, and waits for the server reply before the next one is sent.
class UploadWorker extends Thread {

    private final UploadDialog owner;

    UploadWorker(UploadDialog dialog) {
	owner = dialog;
	boundary = null;
	sessionId = null;
	lineSeparator = "\n";
	bodyLength = -1;
	bodyBuffer = null;
	responseBuffer = new ByteArrayOutputStream();
	fileStream = null;
	responseStream = null;
	requestStream = null;
	connection = null;
	// One read fills at most 8192 bytes. A request carries one buffer first, then up to 16, so up
	// to 128 KB.
	buffer = new byte[8192]; // atomic write of 8K
	charset = owner.app.getSettings().getCharset();
	sequenceNumber=1;
	bytesRead=0;
	finished=false;
    }

    // Public method that performs the work of uploading the file
    // associated with this dialog.
    public void run() {

	owner.app.getTransfers().begin();
	owner.app.getTransfers().end();
	
	String NFID = owner.app.getApplet().nfid;
	URL serverURL=null;
	
	try {
	    File theFile = new File((String)owner.params.get("LocalFileNamePath"));
	    // A missing local file ends the thread before any request is sent.
	    if (!theFile.exists()) {
		owner.done=true;
		owner.setRunning(false);
		return;
	    }
	    fileStream = new FileInputStream(theFile);
	    bodyBuffer=new ByteArrayOutputStream();

	    // initialize upload dialog ui here
	    String fileName = (String)owner.params.get("FileName");

	    owner.setTitle(owner.app.format("nup.7", fileName));
	    initProgressBar(0,(int)theFile.length(),Color.blue,Color.white,true);

	    updateProgressTooltip();
	    owner.fileNameLabel.setText(fileName);
	    serverURL = buildUploadUrl();
	}
	catch(Exception e) {
	    e.printStackTrace();
	    try {
		if (fileStream != null) fileStream.close();
	    }
	    catch (IOException ioe) {}
	    owner.done=true;
	    owner.setRunning(false);
	    return;
	}

	// Each pass sends one request. A 20000-byte file takes three: SNo 1 with 8192 bytes, SNo 2
	// with 11808, then SNo -999 with no data. A file under 8192 bytes takes only SNo 1.
	do {
	    // create upload connection to server
	    if (owner.cancelled) {
		// Cancelling still sends one request, with SNo -888 and no file data, and then ends the
		// loop.
		sequenceNumber=-888; // marks a cancelled upload
		finished = true;
	    }
	    try {
		// After end of file, one more request with SNo -999 and no data marks the end.
		if ((bytesRead == -1 || finished)  &&  
		    !owner.cancelled) {
		    sequenceNumber=-999; // marks the final request
		    finished = true;
		}
		System.out.println("Sequence number is " + sequenceNumber);
		connection = openUploadConnection(serverURL, NFID);
		requestStream=getRequestStream(); //this is the connection stream. write fields to this
		// The reset clears the previous request's fields. Closing a ByteArrayOutputStream in
		// writeBody has no effect, so the buffer can be reused.
		bodyBuffer.reset();
		// write the fields and their values into the body
		owner.params.put("SNo",new Integer(sequenceNumber).toString());
		writeHeaderFields(owner.params, sequenceNumber);
		// This must follow writeHeaderFields, which sets the bodyLength the boundary embeds.
		buildBoundary(); // now get the boundary string computed
		writeBoundaryBlock(requestStream);
		writeBody(requestStream);	
		// A failed chunk or a server error ends the loop, and no -999 request is sent.
		if (!transferChunk()) {
		    finished = true;
		}
		else {
		    sequenceNumber++;
		}
	    }
	    catch(Exception msg) {
		msg.printStackTrace();
		try {
		    fileStream.close();
		}
		catch (IOException e) {}
		// Any exception closes the file and ends the thread.
		owner.done=true;
		return;
	    }
	} while (!finished);

	// Close the file stream as we are done with the file.
	try {
	    fileStream.close();
	}
	catch (IOException e) {}

	owner.done=true;
	owner.setRunning(false);

    }

    private void initProgressBar(int value,
				 int maximum,
				 Color FGColor,
				 Color BGColor,
				 boolean stringPainted) {

	owner.progressBar.setMinimum(value);
	owner.progressBar.setMaximum(maximum);
	owner.progressBar.setValue(value);
	owner.progressBar.setBackground(BGColor);
	owner.progressBar.setForeground(FGColor);
	owner.progressBar.setStringPainted(stringPainted);
	owner.progressBar.setBorderPainted(true);
    }

    private OutputStream getRequestStream() throws IOException {

	return connection.getOutputStream();
		
    }

    private String timestampId() {

	return new Long(System.currentTimeMillis()).toString();
    }

    // Writes the buffered form fields to the request stream.
    private void writeBody(OutputStream requestStream) throws IOException {
	requestStream.write(bodyBuffer.toByteArray());
	requestStream.flush();
	bodyBuffer.close();
    }
	
    private URL buildUploadUrl() throws Exception {

	//get the upload URL
	URL queryURL = null;
	NetFileApplet netfApplet = owner.app.getApplet();
	// If uploadUrl is not absolute, it is used as the file part of a URL on the document base's
	// protocol, host and port.
	String completeURL=netfApplet.uploadUrl + "&id=" + getSessionId();

	try {
	    queryURL = new URL(completeURL);
	}
	catch (MalformedURLException e) {
	    queryURL = new URL(netfApplet.getDocumentBase().getProtocol(),
			       netfApplet.getDocumentBase().getHost(),
			       netfApplet.getDocumentBase().getPort(),
			       completeURL);
	}
	return queryURL;
    }

    private void writeField(String name,String value)
	throws IOException {

	String val = "";
	byte[] nameBytes=null;
	byte[] valueBytes=null;
	nameBytes=name.getBytes("ISO-8859-1");
	// Names carry their own '=' (e.g. "SNo="), so each field is written as "SNo=3\n" with the
	// value URL-encoded.
	String output = UrlEncoder.encode(value, "UTF8", '%');
	valueBytes=output.getBytes("ISO-8859-1");

	// Write name/value pair to the ram buffer.
	bodyBuffer.write(nameBytes);
	bodyBuffer.write(valueBytes);
	bodyBuffer.write(lineSeparator.getBytes());
    }

    private void buildBoundary() {

	// A body of 57 bytes gives "NFUP57END". The string is at most 18 bytes, so it always fits the
	// 128-byte block.
	boundary="NFUP" + bodyLength + "END";
    }
	
    private String getSessionId() {

	if (sessionId==null) {
	    // The id is computed once and then reused, so every request of this upload carries the
	    // same id in the URL.
	    sessionId=timestampId()+hashCode();
	}
	return sessionId;
    }

    private URLConnection openUploadConnection(URL url,
					       String sessionId) 
	throws IOException{

	URLConnection connection=null;

	//Open the connection. This is an HTTP post.
	connection=url.openConnection();
	// The header gets the applet's nfid passed in by run(), not the id from getSessionId(), which
	// travels only in the URL.
	connection.setRequestProperty("nfid", sessionId);
	connection.setUseCaches(false);
	connection.setDoOutput(true);
	connection.setDoInput(true);
	connection.setAllowUserInteraction(false);
	connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	return connection;

    }

    private void updateProgressTooltip() {
	String percentComplete = owner.progressBar.getString();
	owner.progressBar.setToolTipText(owner.app.format("nup.8", percentComplete));

    }
	
    private void writeBoundaryBlock(OutputStream requestStream) throws IOException {
	// write the boundary into the stream as a block
	// of 128 bytes
	byte[] bndryLine=new byte[128];
	byte[] boundaryBytes =boundary.getBytes();
	// The boundary is left-aligned in a zero-filled block, and the remaining bytes stay zero.
	System.arraycopy(boundaryBytes, 0, bndryLine, 0, boundaryBytes.length);
	requestStream.write(bndryLine); //write border block
	requestStream.write(lineSeparator.getBytes()); // write line separator into the stream
	requestStream.flush();
    }

    private boolean transferChunk() {

	boolean success=false;

	// The first request carries a single chunk of the file,
	// later requests up to 16 chunks.
	int filePartsToRead=16;
	if (sequenceNumber == 1) filePartsToRead = 1;
	try {
	    while (filePartsToRead > 0) {
		if (bytesRead==-1 || owner.cancelled) break;
		//Write the file to the server. Read the file in 8K chunks to
		//to avoid out of memory conditions.
		bytesRead = fileStream.read(buffer);
		// A read of -1 writes nothing, and the next pass of the loop breaks on it.
		if (bytesRead >= 0) {
		    requestStream.write(buffer, 0, bytesRead);
		    requestStream.flush();
		    filePartsToRead --;
		    owner.progressBar.setValue(owner.progressBar.getValue()+bytesRead);
		    updateProgressTooltip();
		}
		// A short first read means the whole file fit in one buffer, so no further request
		// follows.
		if (sequenceNumber == 1 && bytesRead < buffer.length) {
		    finished = true;
		}
	    }
	    
	    requestStream.flush();
	    // The body is complete once closed. getInputStream then returns the reply, which is read
	    // in full before it is checked.
	    requestStream.close();
	    int c;
	    
	    //Get the response stream.
	    responseBuffer.reset();
	    responseStream=this.connection.getInputStream();
	    
	    while ((c=responseStream.read()) != -1) {
		responseBuffer.write(c);
	    }
	    String s=new String(responseBuffer.toByteArray(), charset).trim();
	    // A reply starting with "ERROR:" is shown without the prefix and turns into a false
	    // return.
	    if (s.startsWith("ERROR:")) {
		DialogUtils.showMessage(owner.app,
					s.substring("ERROR:".length()));
		throw new Exception(s.substring("ERROR:".length()));
	    }
	    success=true;
	}
	catch (Exception msg) {
	    msg.printStackTrace();
	}
	finally {    
	    //Close servlet streams.
	    try {
		if(responseStream != null) {
		    responseStream.close(); 
		}
		if(requestStream != null) {
		    requestStream.close();
		}
	    }
	    catch (Exception msg) {}
	}
	return success;
    }
	
    private void writeHeaderFields(HashMap map, int sequenceNumber) throws IOException {
	// write the upload params into the body buffer; all but the
	// sequence number are sent with the first request only
	writeField("SNo=",(String)map.get("SNo"));
	// Only the first request carries the form fields. Later ones send just SNo.
	if (sequenceNumber == 1) {
	    writeField("CharSet=",(String)map.get("CharSet"));
	    writeField("Locale=",(String)map.get("Locale"));
	    writeField("FileName=",(String)map.get("FileName"));
	    writeField("NTDomName=",(String)map.get("NTDomName"));
	    writeField("SystemName=",(String)map.get("SystemName"));
	    writeField("SysType=",(String)map.get("SysType"));
	    writeField("UserID=",(String)map.get("UserID"));
	    writeField("Dir=",(String)map.get("Dir"));
	    writeField("ShareName=",(String)map.get("ShareName"));
	    writeField("SharePwd=",(String)map.get("SharePwd"));
	    NetFileSettings settings = owner.app.getSettings();
	    writeField("sunPortalNetFileWINSServer=", settings.getWinsServer());
	    writeField("sunPortalNetFileMimetypesConfigFileLocation=", settings.getMimetypesLocation());
	}

	// bodyLength covers only the fields written for this request, since bodyBuffer was reset.
	bodyLength=bodyBuffer.size();
    }
	
    InputStream 	responseStream;
    OutputStream 	requestStream;

    // Local data used for streaming
    URLConnection 	connection;
    String 		boundary; //identifier written in the boundary block
    String 		sessionId; //unique string sent as the id of the upload session
    String 		lineSeparator;
    String 		charset;
    int 	   	bodyLength;
    ByteArrayOutputStream bodyBuffer;
    ByteArrayOutputStream responseBuffer;
    byte[] 		buffer;
    FileInputStream     fileStream;
    int			bytesRead;
    int		        sequenceNumber;
    boolean		finished;
}
