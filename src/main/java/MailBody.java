import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A read window's message (headers and text) as a page of the local web server, so that the
 * browser can show or print it.
 */
class MailBody extends CacheEntry {

    static int counter = 0;

    private byte[] content;

    MailBody(MessageEditor editor) {
	String text = editor.buildHeaderText() + "\n" + editor.getPartText();
	try {
	    // Encoded as UTF-8 to match the charset that getMIMEType declares. getSize reports this
	    // byte count, not the character count.
	    content = text.getBytes("UTF-8");
	} catch (UnsupportedEncodingException e) {
	    content = text.getBytes();
	}
	synchronized (MailBody.class) {
	    // Locked on the class so two messages built at once never share a counter value. The first
	    // key is "/message/1/message.txt".
	    key = "/message/" + (++counter) + "/" + getFileName();
	}
	// Registered only after key is set, because key is the path the entry is found under.
	editor.owner.addCacheEntry(key, this);
    }

    String getPath() {
	return key;
    }

    String getMIMEType() {
	return "text/plain; charset=UTF-8";
    }

    String getFileName() {
	return "message.txt";
    }

    int getSize() {
	return content.length;
    }

    void writeContent(DataOutputStream out) {
	try {
	    out.write(content);
	} catch (IOException e) {
	    System.out.println("MailBody: " + e);
	}
    }
}
