package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Class <code>StreamPump</code>creates a new thread to stream data 
 * between the input stream and output stream
 *
 */
public class StreamPump extends Thread {
	private InputStream input;
	private OutputStream sink;
	
	private boolean running;
	private String tag;
	
	private ByteArrayOutputStream copy;
	private IOException error;
	String label = new String();
	
	/**
	 * Returns if the StreamPump is running
	 * @return <code>boolean</code>
	 */
	public boolean isRunning(){
		return(running);
	}
	
	public void run() {
		byte[] buffer = new byte[8192];
		int bytesRead;
		try {
			while ((bytesRead = input.read(buffer,0,buffer.length)) != -1) {
				// Write out the bytes
				sink.write(buffer,0,bytesRead);
					
				// Keep a copy of the bytes
				copy.write(buffer, 0, bytesRead);
				// Force flush
				sink.flush();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			this.error = ex;
		}
		
		// Let our listeners know we're done
		synchronized (this) {
			this.running = false;
			// Waiters synchronized on this pump wake here after end of stream or an I/O error;
			// getError is non-null only in the second case.
			this.notifyAll();
		}
	}
	
	public StreamPump(InputStream input, OutputStream sink, String tag) {
		this.input = input;
		this.sink = sink;
		
		copy = new ByteArrayOutputStream();
		
		this.running = true;
		this.tag = tag;
		// The thread starts only after every field is assigned, and running is already true, so
		// isRunning cannot report false before copying begins.
		this.start();
	}
	
	public IOException getError() {
		return (this.error);
	}
	
	public byte[] getCopiedBytes() {
		return (this.copy.toByteArray());
	}
}
