/*
 * Serves one HTTP request from a local connection. parseRequestHeader reads header lines to find
 * the method and path, then handleTransaction answers a GET whose path is a key in the server's
 * cache with that entry's size, MIME type and content. Any other request gets a small HTML
 * not-found page. The output stream is closed after either reply.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WebRequestHandler {

    DataInputStream  input;
    DataOutputStream output;
    WebServer resources;

    String requestMethod = "";
    String requestPath = "";


    public WebRequestHandler(DataInputStream reader,
			     DataOutputStream writer,
			     WebServer server) {

	input = reader;
	output = writer;
	resources = server;
    }


    public void handleTransaction() throws Exception {
	parseRequestHeader();
	
	try {
	    Hashtable cache = resources.getCache();

	    if (requestMethod.equalsIgnoreCase("GET") &&
		cache != null &&
		cache.containsKey(requestPath)) {

		CacheEntry object = (CacheEntry)cache.get(requestPath);

		output.writeBytes(buildResponseHeader(200,
						      object.getSize(),
						      object.getMIMEType()));
		object.writeContent(output);
		output.close();
		
		return;
	    } else {
		String content =
		    "<HTML><BODY>" + 
		    NetMail.getString("wsth.a") +
		    "</BODY></HTML>\n";

		// writeBytes sends one byte per char, so the character count matches the bytes sent.
		output.writeBytes(buildResponseHeader(404,
						      content.length(),
						      "text/html"));
		output.writeBytes(content);
		output.close();
	    }
	} catch (Exception e) { // yes, this can happen
	    System.out.println("Error (3) add/view: " + e);
	}
    }


    void parseRequestHeader() {
	String buffer;
	BufferedReader inputRead = new
	    BufferedReader(new InputStreamReader(input));
	
	// Read lines and failed reads both raise count, so parsing stops with an exception after about
	// 31 of them instead of reading without limit.
	int count = 0;
	
	try {
	    while (true) {
		StringTokenizer tok;
		
		try {
		    buffer = inputRead.readLine();
		    
		    // end of headers or end of stream
		    if (buffer == null || buffer.length() == 0)
			break;
		    
		    tok = new StringTokenizer(buffer);
		} catch (Exception e) {
		    if (count++ > 30)
			throw new Exception("caught in loop");
		    continue;
		}
		
		while (tok.hasMoreElements()) {
		    String next = tok.nextToken();
		    
		    // remember the request method and path
		    if (next.equalsIgnoreCase("GET") ||
			next.equalsIgnoreCase("POST")) {
			requestMethod = next;
			requestPath = tok.nextToken();
		    }
		}
		
		if (count++ > 30)
		    throw new Exception("caught in loop");
	    }
	} catch (Exception e) {
	    System.out.println("WebServer Header Error: " + e);
	}
    }



    String buildResponseHeader(int responseCode,
			       int contentLength,
			       String mimeType) {

	// Lines end with a bare LF; Content-type is left out when mimeType is null, and Content-length
	// when the length is -1.
	return
	    "HTTP/1.0 " + responseCode + " OK\n" +
	    "Server: NetMail Java Web Server/1.0\n" +
	    "MIME-version: 1.0\n" +
	    (mimeType != null ? 
		    "Content-type: " + mimeType + "\n" :
		    "") +
	    (contentLength != -1 ? 
		    "Content-length: " + contentLength + "\n" :
		    "") +
	    "\n";
    }
}
