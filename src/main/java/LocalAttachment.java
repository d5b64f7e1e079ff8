/*
 * Stores a message part's bytes in the owning frame's cache under a numbered path,
 * /attachment/<n>/<encoded name>, and serves them with the part's MIME type and length.
 */
import com.sun.portal.netmail.protocol.OtherMessagePart;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * A loaded attachment as a document of the local web server, so that the browser can show it
 * while offline.
 */
class LocalAttachment extends CacheEntry {

    static int counter = 0;

    private OtherMessagePart part;

    LocalAttachment(MessageFolderFrame owner, OtherMessagePart part) {
	this.part = part;
	String name = getFileName();
	try {
	    // URLEncoder writes spaces as '+'; these become spaces and then %20, so "my file.pdf"
	    // turns into "my%20file.pdf".
	    name = URLEncoder.encode(name, "UTF-8").replace('+', ' ').replaceAll(" ", "%20");
	} catch (IOException e) {
	}
	// Locking the class keeps two constructors running at once from taking the same number.
	synchronized (LocalAttachment.class) {
	    key = "/attachment/" + (++counter) + "/" + name;
	}
	owner.addCacheEntry(key, this);
    }

    String getLocalPath() {
	return key;
    }

    String getMIMEType() {
	return part.getMIMEType();
    }

    String getFileName() {
	return part.filename != null && part.filename.length() > 0 ? part.filename : "attachment";
    }

    int getSize() {
	return part.content.length;
    }

    void writeContent(DataOutputStream out) {
	try {
	    out.write(part.content);
	} catch (IOException e) {
	    System.out.println("LocalAttachment: " + e);
	}
    }
}
