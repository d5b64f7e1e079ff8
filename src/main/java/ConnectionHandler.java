/*
 * Serves one accepted client socket on its own thread. The constructor starts the thread at once.
 * run wraps the socket's streams in data streams and hands them, with the server, to a
 * WebRequestHandler for one transaction, then closes the socket. Errors from the transaction or
 * the close are printed and not rethrown.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

class ConnectionHandler extends Thread {
    protected DataInputStream fClientInputStream;
    WebServer server;

    protected DataOutputStream fClientOutputStream;

    protected WebRequestHandler transHandler;
    protected Socket fClientSocket = null;

    ConnectionHandler(Socket aTransSocket,WebServer server) {
        fClientSocket = aTransSocket;
        this.server = server;
        // run may begin before the constructor returns, which is why both fields are assigned
        // first.
        start();
        }

    public void run()
    {
	try {
	    fClientInputStream = new DataInputStream(fClientSocket.getInputStream());
	    fClientOutputStream = new DataOutputStream(fClientSocket.getOutputStream());
	    
	    transHandler = new WebRequestHandler(fClientInputStream,fClientOutputStream,server);

	    try {
		transHandler.handleTransaction();
	    } catch (Exception e) {
		System.out.println("WebServer error (0): " + e);
	    }
	    transHandler = null;

	    fClientInputStream = null;
	    fClientOutputStream = null;
	    
	    try {
		fClientSocket.close();
	    } catch (Exception e) {
		System.out.println("WebServer Error (3): " + e);
	    }
	    fClientSocket= null;

	} catch (IOException e) {
	    System.out.println("WebServer Error (io3): " + e);
	}

	}
}
