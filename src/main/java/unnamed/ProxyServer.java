package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JApplet;

/**
 * The <code>ProxyServer</code> class creates a server socket
 * the proxylet listens for connections on. Calls ClientConnection
 * to process the request.
 * 
 * @see ClientConnection
 */
public class ProxyServer implements Runnable {

	private ServerSocket serverSocket;

	private Thread acceptThread = null; // accept thread to thread off proxy
                                       // jobs from

	private boolean running;

	private BoundedQueue queue = null; // fixed no of objects are queued

	public GatewayConnection connection = null;

	private ThreadPool executor = null; 

	private JApplet applet = null; 

	/**
	 * Opens the server socket on the configured port.
	 * 
	 * @throws IOException
	 *             if the server socket cannot be created
	 */
	private void openSocket() throws IOException {
      // In DownloadMgr mode the socket listens on all interfaces with the default backlog.
      // Otherwise it binds to bindAddress with a backlog of 10.
      if(ProxyConfig2.getMode().equals("DownloadMgr")) {
         serverSocket = new ServerSocket(ProxyConfig2.getPort());
		   Log.info("DOWNLOAD MANAGER LISTENING ON "+ ProxyConfig2.getPort() );
      }
      else {
         serverSocket = new ServerSocket(ProxyConfig2.getPort(), 10, InetAddress.getByName(ProxyConfig2.getBindAddress()));
		   Log.info("PROXYLET STARTED LISTENING ON "+ ProxyConfig2.getPort() );
      }
		// This is set only after the socket opens. If opening fails, the constructor throws before
		// the accept thread starts.
		running = true;
	}

	/**
	 * Stops the acceptThread and closes the serverSocket
    *
    * Note: this is called from ClientConnection when the 
    * request is targeted for the closeSocket
    * page.
	 */
	public void stop() {
		try {
			// running is cleared before the close, so the accept loop does not reopen the socket
			// when accept fails.
			running = false;
			serverSocket.close();
			System.out.println("Socket closed and Thread too");
		} catch (Exception e) {
			System.out.println("Could not close");
		}
	}

	/**
	 * Accepts connections from this proxy's clients and hands each
	 * one to the thread pool.
	 */
	public void run() {

		while (running) {          
			try {
      		System.out.println("Before accept");
		   	// Blocks until a client connects. The close in stop() makes it throw IOException.
		   	Socket socket = serverSocket.accept();
				try {
					socket.getTcpNoDelay();
				} catch (IOException e) {  ;
                                /* ignore */
				}
            
				executor.execute(new ClientConnection(socket,this,applet));
			} catch (IOException e) { // accepting failed, reopen the socket
				try {
					serverSocket.close();

					Thread.sleep(5);
					// Reopening happens only while running, so the loop ends after stop(). If
					// reopening fails, the next accept fails again and another reopen is tried.
					if(running) openSocket();

				} catch (IOException ioe) {
					Log.info("IOException in Connection: " + ioe.getMessage());					
				} catch (InterruptedException ce) {
					Log.info("InterruptedException in Connection: " + ce.getMessage());
				}
			} 
			
			catch (Exception e) {
				// Any other failure is printed, and the loop keeps accepting.
				e.printStackTrace();

			}

		}

	}

	/**
	 * Constructs the <code>ProxyServer</code> and immediately
	 * opens the server socket and runs the accept thread.
	 * 
	 * @param applet
	 *            The applet that this <code>ProxyServer</code>
	 *            is associated with.
	 *            
	 * @throws Exception
	 *             if the <code>ProxyServer</code> socket cannot be opened.
	 */
	public ProxyServer(JApplet applet) throws Exception {

		this.applet = applet;		
		// Up to 50 jobs wait in the queue for the 10 pool threads.
		queue = new BoundedQueue(50);// fixed no of objects are queued into pool
		executor = new ThreadPool(queue, 10);	
		executor.setMaxThreads(10);		
		executor.prestart();
		// The socket opens before the thread starts, so run() sees running as true; started
		// earlier, the loop would exit at once.
		openSocket();
		acceptThread = new Thread(this);
		acceptThread.start();
	}

}
