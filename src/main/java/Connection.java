/*
 * Opens a tunnel from an accepted client socket to a gateway, directly or through a proxy, and
 * then relays data both ways on two threads. The constructor gets a socket from a ProxyConnector
 * and writes a session header, the session id with its cipher suite, and a proxy message to the
 * gateway. For tunnel id "-1" it also reads six ints back into ftpAddrPort. It then builds a
 * client-side pump and a server-side pump chosen by tunnelMode and starts each on its own thread.
 * When either pump reports through onHandlerDone, the other is shut down and joined, and closeAll
 * closes both sockets; a setup failure reaches the same closeAll through fail().
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Represents an active connection between a client and server.
 */
class Connection extends MessageSession implements KeyContainer {

    /**
     * Supplies the gateway socket. closeAll clears it along with both pumps.
     */
    private ProxyConnector connector;
    private String gatewayHost;
    private int gatewayPort;
    private int listenPort;
    /**
     * clientPump copies client input to the gateway and serverPump copies gateway input to the
     * client. onHandlerDone compares the finished handler with these fields by identity to tell
     * which side ended.
     */
    private StreamThread clientPump;
    private DecryptingPump serverPump;
    private Socket gatewaySocket;
    private Socket clientSocket;
    /**
     * These are the threads running clientPump and serverPump. Each is set to null once its side
     * has finished or been joined.
     */
    private Thread readerThread;
    private Thread writerThread;
    /**
     * When the owner is single-shot, closeAll sets its stopped flag.
     */
    private PortListener owner;
    private String tunnelId;
    private String cipherSuite;
    private String proxyHost;
    private String userName;
    private int proxyPort;
    private boolean authRequired;
    private int sessionNumber;

    /**
     * Set only when tunnelId is "-1": the six ints read from the gateway, joined by commas, so the
     * values 1 to 6 give "1,2,3,4,5,6". Otherwise it stays null.
     */
    public String ftpAddrPort = null;
    /**
     * Volatile because closeAll can run on a pump thread while reset reads the flag on another
     * thread.
     */
    volatile boolean closed = false;

    Connection(Socket client, int tunnelMode, int listenPort, 
		    int gatewayPort, String gatewayHost, int proxyPort,String proxyHost,
		    boolean auth, String tunnelId, String userName, ConnectionListener cl,
                    PortListener pl, String cipherSuite, int sessionNumber) {
        this.clientSocket = client;
        this.listenPort = listenPort;
	this.gatewayPort = gatewayPort;
	this.gatewayHost = gatewayHost;
	this.proxyPort = proxyPort;
	this.proxyHost = proxyHost;
	this.authRequired = auth;
        this.tunnelId = tunnelId;
	this.userName = userName;
        this.owner = pl;
        this.cipherSuite = cipherSuite;
        this.sessionNumber = sessionNumber;
	// A proxy is considered only when authRequired is set. The three branches pick a different
	// SServer proxy-settings object by browser detection and Java level (the detection check with
	// level 1, any level other than 2, or level 2). The proxy is used unless that object exempts
	// gatewayHost.
	boolean useProxy = false;
	if( authRequired ){
	    if (SServer.browserInfo.isNetscapeDetected() && SServer.browserInfo.getJavaLevel() == 1){
	     	if( !(SServer.netscapeProxySettings.isNoProxyHost(gatewayHost) )){
	         	useProxy = true;
		}
            }else if (SServer.browserInfo.getJavaLevel() != 2){
                if( !(SServer.ieProxySettings.isOverridden(gatewayHost) )){
		    useProxy = true;
		}
            }else {
		if( !(SServer.proxyManager.isNoProxyHost(gatewayHost) )){
		    useProxy = true;
		}
            }
        }
	if( useProxy ){
		// The plain ProxyConnector constructor is tried first. On ProxyConfigException it is
		// retried with the extra true argument. A format error from the first try, or either error
		// from the retry, leaves its message in credentialError.
		String credentialError = null;
        	try{
	    		connector = new ProxyConnector(proxyPort,proxyHost,
				gatewayPort,gatewayHost, cl, cipherSuite);
	    	}catch(ProxyConfigException e){
	    		try{
		    		connector = new ProxyConnector(proxyPort,proxyHost,
					gatewayPort,gatewayHost, cl, true, cipherSuite);
	    		}catch(ProxyConfigException e1) {
                    		credentialError = e1.getMessage();
		    	}catch(ProxyFormatException e1) {
        	    		credentialError = e1.getMessage();
		    	}
	     	}catch(ProxyFormatException e){
		    	credentialError = e.getMessage();
                }
		// On a credential error the constructor shows the proxy host:port in infoDialog, closes
		// everything and returns before any pump exists.
		if( credentialError  != null){
		    System.out.println("Netlet unable to authenticate to proxy server: "+ credentialError);
		    SServer.infoDialog.setMessage(MessageBundle.getString("rwgroup.1") + " " + 
						  proxyHost + ":" + proxyPort);
		    SServer.infoDialog.setVisible(true); 
                    fail();
		    return;
		}	
	    }else{
		connector = new ProxyConnector(gatewayPort, gatewayHost, cipherSuite);
	    }
	// A null socket means the connect failed. The message names the proxy or the gateway,
	// following useProxy.
	gatewaySocket = connector.getSocket();
	if( gatewaySocket == null ){
	    if( useProxy ){
		System.out.println("Netlet (RWGC-a) unable to make connection to proxy: "+proxyHost);
		SServer.infoDialog.setMessage(MessageBundle.getString("rwgroup.1") +
						  " " + proxyHost + ":" + proxyPort);
	    }else{
		System.out.println("Netlet (RWGC-a) unable to make connection to gateway: "+gatewayHost);
		SServer.infoDialog.setMessage(MessageBundle.getString("rwgroup.2") +
						  " " + gatewayHost + ":" + gatewayPort);
	    }
   	    SServer.infoDialog.setVisible(true);
            fail();
	    return;
	}
	InputStream sourceStream = null;
	OutputStream targetStream = null;
        try {
            sourceStream = gatewaySocket.getInputStream();
	    targetStream = gatewaySocket.getOutputStream();
        } catch(Exception e) {
            e.printStackTrace();
            fail();
            return;
        }
        InputStream clientIn = null;
        OutputStream outStream = null;
	// The gateway is sent, in order, the session header, the session id message and the proxy
	// message. Any nonzero write result stops setup.
	SessionHeader connectionHeader = new SessionHeader("RP1.0".getBytes());
	DataOutputStream dout = new DataOutputStream(targetStream);
	// Write the header to the gateway
	if (connectionHeader.writeHeader(dout) != 0) {
	    fail();
	    return;
	}
	// The byte length passed here covers only the id. sendSessionId adds the cipher suite and the
	// separator to it.
	if( sendSessionId(SServer.sessionId.getBytes(),SServer.sessionId.getBytes().length, dout) != 0 ) {
	    fail();
	    return;
	}

	// now write the proxy portion
	ProxyMessage proxyMsg = new ProxyMessage(this.listenPort, this.tunnelId.getBytes(), this.tunnelId.getBytes().length, this.userName.getBytes(), this.userName.getBytes().length);
	if (proxyMsg.writePayload(dout) != 0) {
	    fail();
	    return;
	}


      	try 
	{
        	// Only for tunnel id "-1", six big-endian ints are read from the gateway before either
        	// pump starts. A stream that ends early throws EOFException, which fails the
        	// connection.
        	if (tunnelId.equals("-1")) {
            	   DataInputStream din = new DataInputStream(sourceStream);
            	   String line = "";
            	   int val = -1;
            
            	   val = din.readInt();
                   line += val + ",";
            	   val = din.readInt();
                   line += val + ",";
            	   val = din.readInt();
                   line += val + ",";
            	   val = din.readInt();
                   line += val + ",";
            	   val = din.readInt();
                   line += val + ",";
            	   val = din.readInt();
                   line += val;
        	   ftpAddrPort = line;
        	   System.out.println("newFtpAddrPort " + ftpAddrPort);
                }
        } catch(Exception e){
	   fail();
	   return;
        }
 
	// If the client streams cannot be obtained, only a trace is printed and construction goes on
	// with null streams.
	try {
	    clientIn = clientSocket.getInputStream();
	    outStream = clientSocket.getOutputStream();
	} catch( IOException e) {
	    System.out.println("Unable to get the input/output stream from the client");
	    e.printStackTrace();
	}

        // tunnel mode 1 uses the FTP handlers, mode 2 the port exchange handler
        if( tunnelMode == 1 ) {
                // Client side: mode 1 gets FtpEncryptionThread with the gateway, proxy and
                // listener settings, and any other mode gets a plain StreamThread. Both write
                // client input to the gateway stream.
                clientPump = new FtpEncryptionThread(this, clientIn, targetStream, 0, gatewayPort, gatewayHost, proxyPort, proxyHost, authRequired, cl);
	} else {
        	clientPump = new StreamThread(this, clientIn, targetStream, 0);
	}
	// Server side: mode 2 gets PortExchangeHandler, mode 1 gets FtpPasvInterceptor, and any other
	// mode gets DecryptingPump. Each reads the gateway stream and writes to the client.
	if( tunnelMode == 2){
	    serverPump = new PortExchangeHandler(this, sourceStream, outStream, gatewayPort, gatewayHost, proxyPort, proxyHost, authRequired, 
			    tunnelId, userName, cl);
	}else if( tunnelMode == 1 ){
        	serverPump = new FtpPasvInterceptor(this, sourceStream, outStream, gatewayPort, gatewayHost, proxyPort, proxyHost, authRequired,
                                     tunnelId, userName, cl);
	}else{
	    serverPump = new DecryptingPump(this, sourceStream, outStream);
	}
        // The threads start only after both pumps are assigned, so onHandlerDone can always find
        // the opposite side.
        readerThread = new Thread(clientPump);
	readerThread.start();

        writerThread = new Thread(serverPump);
        writerThread.start();
    }
    /**
     * Converts the int tunnel id to its decimal string. For example, -1 becomes "-1", which
     * enables the six-int read.
     */
    Connection(Socket client, int tunnelMode, int listenPort, 
		    int gatewayPort, String gatewayHost, int proxyPort,String proxyHost,
		    boolean auth, int tunnelId, String userName, ConnectionListener cl,
                    PortListener pl, String cipherSuite, int sessionNumber) {
	    this(client,tunnelMode,listenPort,gatewayPort,gatewayHost,proxyPort,proxyHost,auth, 
			    new String("" + tunnelId), userName, cl, pl, cipherSuite, sessionNumber);
    }

    public long getStartTime() {
        return 0;
    }
    
    public long getLastActivity() {
        return 0;
    }

    public int getStatus() {
        return 0;
    }

    /**
     * Failure handling is exactly closeAll, so partly built connections release whatever sockets
     * they hold.
     */
    void fail() {
        closeAll();
    }

    void markClosed() {
        closed = true;
    }

    /**
     * Send the session id and the cipher suite to the gateway
     */
    private int sendSessionId(byte[] sessionId, int sessionIdlength, DataOutputStream out) {
        // The body sent is "id|suite". A null suite is replaced with DEFAULT_CIPHER_SUITE and
        // stays in the field. The length is the id length plus the suite's characters plus 1 for
        // the bar, so a 10-byte id with a 6-character suite gives 17. The method returns -1 only
        // when the write fails.
        int result = 0;   

        if( cipherSuite == null ) {
            cipherSuite = DEFAULT_CIPHER_SUITE;
        }
        byte[] bytes = new StringBuffer( new String(sessionId) ).append("|").append(cipherSuite).toString().getBytes();
        int newLength = sessionIdlength + cipherSuite.length() + 1;
        SessionDataMsg idMsg = new SessionDataMsg( bytes, newLength );
        if (idMsg.writeMsg(out) != 0) {
            System.out.println("Netlet (RWGC-a) unable to process session id");
            result = -1;
        }
        return result;
    }

    /**
     * Each socket is closed and nulled; a close error is ignored and leaves that field set.
     * Closing the sockets ends the pumps' blocked reads. The null checks let this run again after
     * an earlier call.
     */
    void closeAll() {
	if (clientSocket != null) {
	    try {
		clientSocket.close();
		clientSocket = null;
	    }
	    catch (IOException e) {
	    }
	}
	if (gatewaySocket != null) {
	    try {
		gatewaySocket.close();
		gatewaySocket = null;
	    }
	    catch (IOException e) {
	    }
	}
	clientPump = null;
	serverPump = null;
	connector = null;	
	if (owner != null && owner.isSingleShot()) {
            owner.stopped = true;
        }
        markClosed();
    }
    
    /**
     * Whichever pump finished, the other is told to shut down, given 2 seconds, stopped if still
     * alive, then joined without a limit. closeAll then runs, even for a handler that matches
     * neither pump.
     */
    public void onHandlerDone(StreamHandler h){
        if (h == clientPump) {
            readerThread = null;
            // The field is copied to a local first, because the other thread can set it to null
            // while this runs.
            Thread writerT = writerThread;
            if (null != writerT){
                try {
                    serverPump.shutdown();
                    // it ends on its closed streams; stopped only if still running after 2 seconds
                    writerT.join(2000);
                    if (writerT.isAlive())
                        writerT.stop();
                    writerT.join();
                } catch (InterruptedException e) {
                }
            }
            writerThread = null;
        } else if (h == serverPump) {
            writerThread = null;
            Thread readerT = readerThread;
            if (null != readerT){
                try {
                    clientPump.shutdown();
                    // it ends on its closed streams; stopped only if still running after 2 seconds
                    readerT.join(2000);
                    if (readerT.isAlive())
                        readerT.stop();
                    readerT.join();
                } catch (InterruptedException e) {
                }
            }
            readerThread = null;
        }

        closeAll();
    }
    
    /**
     * Synchronized, and it does nothing once closed. Both pumps are halted before their sockets
     * are closed.
     */
    public synchronized void reset() {
        if (!closed) {
            if( serverPump != null) {
		serverPump.halt();
            }
	    if( clientPump != null) {
		clientPump.halt();
	    }
            closeAll();
        }
    }

}
