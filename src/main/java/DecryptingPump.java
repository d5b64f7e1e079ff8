import java.io.InputStream;
import java.io.OutputStream;

/**
 * Forwards data messages read from the input stream to the output stream.
 */
public class DecryptingPump extends SessionHandler {

    /**
     * Set at construction, so idle time is counted from creation until the first message is
     * forwarded.
     */
    private long lastActivity = System.currentTimeMillis();

    public DecryptingPump(MessageSession parent, InputStream source, 
	    OutputStream target) {

	super(parent, source, target);
    }
	
    public long getLastActivity() {
	return lastActivity;
    }

	    
    /**
     * The main thread. Reads in the data messages and writes their payload
     * to the output. Each time data is forwarded the lastActivity
     * timestamp is updated.
     */
    public void run() {
        try{
    	     ByteTranslator dm = new ByteTranslator();
	     byte[] data = new byte[ByteTranslator.MAX_SIZE];
	     int numBytes; 
	     // The same MAX_SIZE buffer is handed to dm once and reused for every message; each write
	     // below reads from it.
	     dm.assignData(data,0);
	     while (running) {
	        try {
		    // Step 1, read in the data
		    if (dm.readMsg(input) != 0) {
		    	// Any nonzero result from readMsg ends the pump; the return still runs the finally
		    	// block.
		    	running = false;
		    	return;
		    }

		    // Step 2, process the incoming data	
			System.out.print("");
			if (dm.getLength() > 0) {
	    	    		numBytes = transform(data, dm.getLength());
	    		    // A zero from transform means the whole received length is forwarded
	    		    // unchanged.
	    		    if (numBytes == 0) {
		    		// If 0, forward the entire array of bytes received.
		    		output.write(data, 0, dm.getLength());
	    		    } else {
		    		// Otherwise forward only the transformed length.
		    		output.write(data, 0, numBytes);
	    		    }
	    	            // Flushed per message so forwarded data is not held in an output buffer.
	    	            output.flush();
	    		    dataSent = true;
	            	    // Only updated after a successful write and flush; zero-length messages
	            	    // never refresh it.
	            	    lastActivity = System.currentTimeMillis();
		
		    	} else if (dm.getLength() == -1) {
		    		// A length of -1 ends the loop normally; a length of 0 is skipped.
		    		running = false;
		    	}
		} catch (Exception e) {
		    System.out.println("ReaderWriterDecrypt caught exception");
		    e.printStackTrace();
		    running = false;
		    return;
		}
	    }
        }finally{
		// Runs on every exit path, including exceptions, and always in this order.
		sessionManager.shutdown(this);
		sessionManager.onHandlerDone(this);
		sessionManager = null;
	}
    }
	
    /**
     * Returns the length of the data to be forwarded.
     * 0 means the data is forwarded unchanged.
     * @param bytes Buffer in which the data resides.
     * @param length Length of the data.
     * @return length of the data to forward, or 0 for the whole received data.
     */
    public int transform(byte[] bytes, int length) {
	// Default passes data through unchanged; subclasses return a nonzero length to forward fewer
	// bytes.
	return 0;
    }
}
