import java.net.Socket;

/*
 * Special Socket that is used to provide a path for proxy
 * messages to drive the proxying of sockets through
 * the Netlets.
 *
 * Provides a synchronous connect capability to the ProxyServer
 *
 */
class ProxyChannel
{
  protected Socket socket;

  private SocketConnector connector;
  private Thread thread;


  /*
   * Provides connection attempt to the proxy server.
   */
  public ProxyChannel(int port, String host)
  {

    // Try up to a maximum of 10 times to connect if the socket is null
    for (int loop=0; loop < 10; loop++) {
      // Once a socket is obtained, the remaining iterations do nothing; ten 5-second waits let the
      // constructor block about 50 seconds and still leave the socket null.
      if (socket == null) {
        // create the synchronous socket connector with port and host
        connector = new SocketConnector(port, host);

        thread=new Thread(connector);
        thread.start();

        // this socket is required, so we do not continue until
        // it is either connected or 5 seconds go by
        try {
           // join returns after 5000 ms even if the connector is still running.
           thread.join(5000);
        }
        catch (InterruptedException ex)
        {
          System.out.println("SConn thread interrupted");
          ex.printStackTrace();
        }
        // get the socket made by the connector
        socket=connector.getSocket();

        // if socket is null, ensure to clean up thread
        if (socket == null)
        {
          if (thread.isAlive())
          {
            thread.stop();
          }
          // Cleared here, so disconnect() only releases a connector that produced a socket.
          connector=null;
        }
        // if socket is not null, then no connection problems
        // the connector no longer needed
        thread.stop();
        thread=null;

      }
    }

    return;
  }


  /*
   * Disconnect releases the socket and the socketConnector
   */
  public void disconnect()
  {
    socket = null;
    if (connector != null)
    {
      connector.release();
      connector = null;
    }
  }

  /*
   * Expose getters for socket
   */
  public Socket getSocket()
  {
    return socket;
  }

}
