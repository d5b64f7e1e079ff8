import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Listens for connections on a specific port of the local machine.
 * The listener runs in its own thread; for each accepted connection it
 * starts up a Connection to connect & process the data to the Gateway.
 */
class PortListener implements Runnable, ActionListener 
{
  public void actionPerformed(ActionEvent ev) 
  {
    Object source = ev.getSource();

    // The action commands come from PasswordPromptDialog's buttons; the event source then chooses
    // between the two dialogs, which run must already have created.
    if ("OK".equals(ev.getActionCommand())) 
    {
      if (source == reauthDialog.okButton) 
      {
        reauthenticate();
      }
      else if (source == warningDialog.okButton) 
      {
        acceptConnection();
      }
    }  
    else if ("Cancel".equals(ev.getActionCommand())) 
    {
      if (source == reauthDialog.cancelButton) 
      {
        dismissReauth();
      }
      else if (source == warningDialog.cancelButton) 
      {
        cancelWarning();
      }
    }
  }

 
  /* 
   * Set up and start connection with Gateway for client requests on a
   * listening port
   */
  public void startConnection() 
  {
    // Every new connection clears approval, so the next accepted client must be approved again.
    reauthorized = false;

    // The id is the number of open connections seen before the first closed one, so an id can be
    // reused; any old entry under that key is dropped first.
    int connectionId = countActive();
    lastConnectionId = connectionId;
    connections.remove(""+connectionId);
    Connection conn = new Connection(clientSocket, mode, serverPort, remotePort, 
		     gateway,gatewayPort,remoteHost,encrypted,authUser,sessionToken,
		     callback,
             this,serverHost,connectionLimit);
    connections.put(""+connectionId, conn);
  }

 
  /*
   * Count the number of active connections
   */
  public int countActive() 
  {
    int count=0;
    boolean done=false;
    Connection c;

    // Counting stops at the first closed entry met, and Hashtable enumeration has no fixed order.
    for (Enumeration e = connections.elements(); !done && e.hasMoreElements(); ) 
    {
      c = (Connection) e.nextElement();
      
      if (c == null) 
      {
        done = true;
      }
      else if (c.closed) 
      {
          done=true;
      }
      else 
        count++;
    }

    return count;
  }


  /*
   * The user has entered a password for this session, reauthenticate
   * either approve the connection or close it
   */
  public void reauthenticate() 
  {
    String status = "FAILED";
    String password = reauthDialog.getPassword();

    // An empty or all-blank password fails without contacting the server.
    if (password == null || password.trim().length() == 0) 
    {
      status = "FAILED";
    }
    else 
    {
      // The one-argument encode uses the platform's default charset.
      InputStream is = SServer.getInstance().postToServer("doReauth", "&"+"password="+
              URLEncoder.encode(password));
      // A null stream leaves status at "FAILED".
      if (is != null) 
      {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try 
        {
          /* Get the response from reading
           * the reply sent by the server
           */
          String data = br.readLine();

          System.out.println("SClient: Reauth "+data);

          status = data;
        }
        catch (IOException e) 
        {
          status = "FAILED";
        }
      }
    }

    // Only the exact reply "SUCCESS" approves; a null line from an ended stream fails.
    if (status != null && status.equals("SUCCESS")) 
    {
      reauthorized = true;
      reauthDialog.setVisible(false);
      // The flag is set before wake, so run sees it as soon as awaitResponse returns.
      reauthDialog.wake();
    }
    else 
    {
      reauthDialog.setVisible(false);
      SServer.infoDialog.setMessage(MessageBundle.getString("reauth.error"));
      SServer.infoDialog.setVisible(true);
      // The client is closed before the waiter wakes, and reauthorized stays false, so run starts
      // nothing.
      closeClient();
      reauthDialog.wake();
    }
  }
  

  /*
   * Thread name of this listener
   */
  private String threadName;


  /*
   * Port this listener is listening for connections on.
   */
  private int serverPort;


  /* 
   * Particular destination port this listener is connecting to on the server
   */
  private int remotePort;
  

  /* 
   * Port requested for this listener
   */
  private int listenPort;
  

  /*
   * server socket listening for client connections
   */
  private ServerSocket serverSocket = null;


  /*
   * accept socket given by the netlet client
   */
  private Socket clientSocket;


  /*
   * Remote gateway and socket address to connect to
   */
  private String gateway;
  private int gatewayPort;
  private String remoteHost;
  

  /*
   * Types of connections to be processed by this listener
   */
  private boolean encrypted;

  
  /*
   * Authenticated username and token string for this listening port
   */  
  private String authUser;
  private String sessionToken;
  

  /*
   * Flag to stop this listener
   */
  private volatile boolean running = true;
  
  
  /*
   * Tracks the start/stop thread state
   */
  public boolean stopped = false;


  /*
   * Thread running this listener
   */
  private Thread thread = null;


  /*
   * Id of the most recently started Connection
   */
  private int lastConnectionId;


  /*
   * used as the warning message dialog outlined below
   */
  private PasswordPromptDialog warningDialog;

  /*
   * used for the period of reauthorization
   */
  private ReauthDialog reauthDialog;

  /*
   * Owner frame of the warning and reauthentication dialogs
   */
  private Frame frame = new Frame();
  
  // determines if the Dialog has been reauthorized
  private volatile boolean reauthorized = false;


  /*
   * Callback passed on to each Connection
   */
  private ConnectionListener callback;


  private String name;
  

  /**
   * When true, the server socket closes after the first accepted client and run returns after
   * handling it.
   */
  private boolean singleShot; 

  /* hostname or ip address passed on to each Connection */
  private String serverHost;

  /* mode of listener, derived from the listen port */
  private int mode = 0;
  /* passed on to each Connection */
  private int connectionLimit;

  /*
   * used to keep track of all the active connections in a hashtable
   */
  private Hashtable connections;


  /* 
   * Get the current listen port
   */
  public int getListenPort() 
  {
    return listenPort;
  }


  /* 
   * Start this listener thread 
   */
  public void start() 
  {
    // Clearing stopped lets a later shutdown run again.
    stopped = false;

    // The same requests are repeated in run on the listener thread; a failure is only logged and
    // start goes on.
    if(SServer.browserInfo.isNetscapeDetected() &&
       SServer.browserInfo.getJavaLevel() == 1)
    {
      /* Run the platform's privilege actions */
      try
      {
        PrivilegeResult priv;
        priv = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_CONNECT);
        priv.getMethod().invoke(null, priv.getArgs());
        priv = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_LISTEN);
        priv.getMethod().invoke(null, priv.getArgs());
        priv = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_ACCEPT);
        priv.getMethod().invoke(null, priv.getArgs());
      }
      catch(Exception e)
      {
        System.out.println("SClient exception (start) (no privilege): "+e);
      }
    }

    // An existing socket is reused; a failed create leaves null, and run then leaves its loop
    // straight away.
    if (serverSocket == null) 
    {
      serverSocket = createServerSocket();
    }

    // Ready to over and accept connections
    running = true;

    // Start a dedicated port listener thread
    if (thread == null)
    {
      // Assigned only here and never cleared, so a repeat start just sets running and starts no
      // new thread.
      thread=new Thread(this, threadName);
      thread.start();
    }
  }


  /*
   * Setup the PortListener
   */
  public PortListener(String name, int listenPort, int remotePort, 
            String gateway, int gatewayPort, String remoteHost,
            boolean encrypted, String authUser, String sessionToken,
            String threadName, ConnectionListener callback, boolean singleShot, 
			String serverHost, int connectionLimit)
  {
    // Listeners on ports 30021 and 135 get their own mode
    if (listenPort == 30021)
    {
      // Other ports keep mode 0.
      mode = 1;
    }
    else if (listenPort == 135)
    {
      mode = 2;
    }

    this.name = name;
    
    this.singleShot = singleShot;
	
    this.listenPort = listenPort;
    // serverPort may later become the actually bound port, or 0 after a failure, while listenPort
    // keeps the requested value.
    this.serverPort = listenPort;
    this.remotePort = remotePort;
    // gateway, remoteHost, authUser, sessionToken and threadName must be non-null, since new
    // String(null) throws NullPointerException.
    this.gateway = new String( gateway);
    this.gatewayPort = gatewayPort;
    this.remoteHost = new String( remoteHost);
    this.encrypted = encrypted;
    this.authUser = new String( authUser);
    this.sessionToken = new String( sessionToken);
    this.threadName = new String( threadName);
    this.callback = callback;
    this.serverHost = serverHost;
	this.connectionLimit = connectionLimit;

    // 20 is only the initial capacity; the table grows as needed.
    connections = new Hashtable(20);
  }


   /*
    * Reauthentication cancelled: close the client connection
    * and remove the dialog
    */
   public void dismissReauth()
   {
     // reauthorized stays false, so the waiting run thread starts no connection.
     closeClient();

     reauthDialog.setVisible(false);
     reauthDialog.wake();
   }


   /*
    * is this a single shot Listener, then we should exit
    * after each connection.
    */
   public boolean isSingleShot()
   {
      return singleShot;
   }

  
  /*
   * Main processing happens in a separate thread.
   * 1) accepting connections on serversocket
   * 2) starting new connections for each connection
   */
  public void run() 
  {
    // Same requests as in start, made again on this thread.
    if(SServer.browserInfo.isNetscapeDetected() &&
       SServer.browserInfo.getJavaLevel() == 1)
    {
      /* Run the platform's privilege actions */
      try
      {
        PrivilegeResult priv;
        priv = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_CONNECT);
        priv.getMethod().invoke(null, priv.getArgs());
        priv = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_LISTEN);
        priv.getMethod().invoke(null, priv.getArgs());
        priv = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_ACCEPT);
        priv.getMethod().invoke(null, priv.getArgs());
      }
      catch(Exception e)
      {
        System.out.println("SClient exception (run) (no privilege): "+e);
      }
    }

    // The dialogs are created on the listener thread before the loop; the warning shows serverPort
    // as its count.
    warningDialog = new PasswordPromptDialog(frame, this, serverPort);
    reauthDialog = new ReauthDialog(frame, this, serverPort);

    while (running) 
    {
      if(serverSocket == null)
      {
        // No server socket to listen on, stop listening
        running = false;
      }
      else
      {
        try 
        {
          /* Wait for a connection */
          clientSocket = serverSocket.accept(); 
        }
        catch (IOException e) 
        { 
           // On an accept failure the socket is closed and, while running, recreated. If shutdown
           // has already nulled serverSocket, close throws NullPointerException and the thread
           // returns.
           try
           {
              serverSocket.close();
              // Short pause before a new socket is bound.
              java.lang.Thread.sleep(5);
 
              if(!running)
                 break;
           } 
           catch (IOException e2) 
           {
              System.out.println("SClient serversocket accept problem close error:");
              e2.printStackTrace();
           }
           catch(InterruptedException ie)
           {}
           catch (NullPointerException ne)
           {
             /* Just shutdown */
             return;
           }

           if(running)
           {
             serverSocket = createServerSocket();
             continue;
           }
        }

        /* Set the TCP_NODELAY flag for this socket */
        try
        {
          // On failure this client is still handled, but the loop ends afterwards.
          clientSocket.setTcpNoDelay(true);
        }
        catch(SocketException sex)
        { 
            System.out.println("SClient accept socket error setting tcpNoDelay"); 
            sex.printStackTrace();
            running = false;
        }

        // only handle a connection that was accepted
        if (clientSocket != null)
        {
          if (singleShot)
          {
            // Closing before handling ensures no second client is accepted.
            closeServerSocket();
          }

          System.out.println("Netlet got connection on port: "+clientSocket.getLocalPort()+
                  " from port:"+clientSocket.getPort()+" to gateway:"+
                  gateway+" on port:"+remotePort);

          /*
           * Handle reauthentication
           */
          if (SServer.reauth)
          {
            System.out.println("Netlet showing reauthentication dialog "
                    + ": "+clientSocket.getLocalPort());

            reauthDialog.display();

            /* Wait for an event on the waiter object
             * before continuing.
             */
            reauthDialog.awaitResponse();

            // reauthenticate sets the flag; a cancel or failure leaves it false with the client
            // socket already closed.
            if (reauthorized)
            {
              startConnection();
            }
          }
          /*
           * Handle port warning
           */
          else
          if (SServer.doPortWarning.equals("true") && warningDialog.isSavePassword() == false)
          {
            /* On this platform the connection to the gateway
             * is started before the warning is answered
             */
            if(SServer.browserInfo.connectsBeforeWarning())
              startConnection();
            

            // A ticked save box skips this warning for later clients; cancelWarning unticks it.
            System.out.println("Netlet showing port warning dialog"
                + ":"+clientSocket.getLocalPort());

            warningDialog.showDialog();
            warningDialog.waitForClose();

            // With connectsBeforeWarning, acceptConnection leaves the flag false, so the
            // connection started above is not started a second time.
            if (reauthorized)
            {
              startConnection();
            }
          }
          else 
          {
            startConnection();
          }

          if (singleShot)
          {
            // Returns without calling shutdown: the server socket is already closed, but
            // connections stay open.
            return;
          }
        }
      }
    }
 
    /* Shutdown */
    shutdown();
  }


  /* 
   * The user cancelled the port warning
   */
  public void cancelWarning()
  {
    // On that platform a connection was already started before the prompt, so it is reset and
    // removed.
    if(SServer.browserInfo.connectsBeforeWarning())
    {
      if(lastConnectionId != -1)
      {
        Connection conn = (Connection)connections.get(""+lastConnectionId);
        if(conn != null)
        {
          conn.reset();
          connections.remove(""+lastConnectionId);
        }
      }
    }

    // Cancel pressed, close client connection to abort request
    closeClient();

    /* Turn off the remember password checkbox */
    warningDialog.setSavePassword(false);

    /* Remove the dialog */
    warningDialog.setVisible(false);

    /* Wake up the thread waiting */
    warningDialog.wakeWaiter();
  }


  /*
   * Create a server socket for listening on specified port
   */
  public ServerSocket createServerSocket()
  {
    // Backlog 10 on SServer.clientBindIp. An unknown host gives up at once; other IO errors retry
    // with serverPort 0, i.e. any free port, for up to 6 attempts in all. Returns null when every
    // attempt fails.
    ServerSocket tmpServerSocket = null;
    boolean retry = true;
    int tries = 5;

    while (retry) 
    {
      try 
      {
        InetAddress bindIp = InetAddress.getByName(SServer.clientBindIp);
        tmpServerSocket = new ServerSocket(serverPort, 10, bindIp);
        // Records the port actually bound, which differs from the request when port 0 was asked
        // for.
        serverPort = tmpServerSocket.getLocalPort();
        retry = false;
            
      } 
      catch (UnknownHostException uhe) 
      {
         System.out.println("Unable to make server socket at port " +
                 serverPort+" and host "+ SServer.clientBindIp+" "+uhe);
         tmpServerSocket = null;
         serverPort = 0;
         retry = false;
      }
      catch (IOException e) 
      {
        System.out.println("Unable to make server socket at port " +
                serverPort+" and host "+ SServer.clientBindIp+" "+e);
        tmpServerSocket = null;
        serverPort = 0;
        retry = tries > 0;
        tries--;
      }
      
    }

    return tmpServerSocket;            
  }


  /* 
   * Shutdown this PortListener and all it's Connections
   */
  public synchronized void shutdown()
  {
    // Runs once until start clears stopped; synchronized so two concurrent calls cannot both pass
    // this check.
    if(stopped)
    {
       return; 
    }

    stopped = true;

    // running is cleared only if a listener thread was ever started.
    if(thread != null)
      running = false;

    closeAllConnections();  
    closeClient();
    // Closing the server socket ends a blocked accept in run.
    closeServerSocket();
	releaseResources();
  }

  
  /*
   * Close all the connections that were made from this port listener
   * to a connection's gateway
   */ 
   public void closeAllConnections()
   {
      // Closed connections are skipped; every entry is then dropped, so countActive starts again
      // from 0.
      for (Enumeration e = connections.elements(); e.hasMoreElements(); ) 
      {
         Connection c = (Connection) e.nextElement();
      
         if (c != null &&  !c.closed)
         {
            /* Reset this Connection to stop IO on it and
             * close the necessary sockets
             */
            c.reset();
         }
      }
      
      connections.clear();
   }


  /*
   * Close this listeners openend server socket
   */
  public void closeServerSocket()
  {
    try
    {
      if(serverSocket != null)
      {
        serverSocket.close();
        // Nulled so start binds a fresh socket; a failed close leaves the field set.
        serverSocket = null;
      }
    }
    catch(IOException io)
    {
      System.out.println("Unable to close the server socket -> "+io);
    }
  }


  /*
   * Close out the client socket
   */
  public void closeClient()
  {
    try
    {
      if(clientSocket != null)
      {
        clientSocket.close();
        // Nulled only after a successful close; a failed close leaves the field set.
        clientSocket = null;
      }
    }
    catch(IOException io)
    {
      System.out.println("Unable to close the connection -> "+io);
    }
  }
   
  /*
   * Release the strings and dialogs held by this listener
   */
  private void releaseResources()
   {
      gateway = null;
      remoteHost = null;
      sessionToken = null;
      
      if ( warningDialog != null) 
      {
         warningDialog.dispose();
         warningDialog = null; 
      }

      if ( reauthDialog != null) 
      {
         reauthDialog.dispose();
         reauthDialog = null; 
      }      
      
      threadName = null;      
   }


   /*
   * Returns the thread name assigned for this listener
   */
  public String getThreadName() 
  {
    // null before start has created the thread.
    if(thread != null)
       return thread.getName();

    return null;
  }


  /*
   * Returns the port number this listener is running on
   */
  public int getServerPort()
  {
    // The port actually bound, or 0 after a failed create.
    return serverPort;   
  }

  /*
   * Gets user approval for this connection
   */
  public void acceptConnection()
  {
    /* Approve unless the connection was already started */
    if(!SServer.browserInfo.connectsBeforeWarning())
      reauthorized = true;

    /* Shut the dialog off */
    warningDialog.setVisible(false);

    /* Wake up the thread waiting */
    warningDialog.wakeWaiter();
  }
}
