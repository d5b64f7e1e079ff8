/*
 * A background thread that listens on the loopback interface and hands each accepted connection to
 * a ConnectionHandler together with this server. Alongside it sits a shared table of CacheEntry
 * objects keyed by string, where new entries evict old ones. Callers construct it, call
 * startAndWait, read getPort, and later call shutdown. startAndWait and run use startFlag for a
 * handshake that blocks the caller until the socket is bound or has failed.
 */
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Internal Web Server
 */
class WebServer extends Thread
{

  MessageFolderFrame owner;

  /**
   * Cleared by shutdown. The accept loop checks it, and it also decides whether an I/O error is
   * printed.
   */
  boolean running = true;

  protected boolean started = false;

  /**
   * Starts at 0, so the system picks any free port. After binding it holds the real port.
   */
  protected int portnum = 0;

  protected ServerSocket listensocket = null;

  Hashtable cache = new Hashtable();

  /**
   * Monitor for the start-up handshake: startAndWait waits on it and run notifies it once.
   */
  protected Object startFlag = new Object();

  boolean hasEntry(String n)
  {
    return(this.cache.containsKey(n));
  }

  Hashtable getCache()
  {
    return(this.cache);
  }

  /**
   * Starts the server thread and waits until it has tried to open its socket.
   */
  void startAndWait()
  {
    // A second call returns at once without waiting.
    if(this.started == true) {
      return;
    }
    this.started = true;
    // The lock is held while the thread starts, so run cannot notify before wait has released it,
    // and the notification is not lost. An interrupt ends the wait early without any report.
    synchronized(this.startFlag) {
      this.start();
      try {
        this.startFlag.wait();
      } catch(InterruptedException e) {
      }
    }
    return;
  }

  void shutdown()
  {
    this.running = false;
    if(this.listensocket != null) {
      try {
        this.listensocket.close();
      } catch(IOException e) {
      }
    }
    return;
  }

  int getPort()
  {
    return(this.portnum);
  }

  public void run()
  {
    try {
      // A vendor of VENDOR_NONE skips the permission call. A forbidden-target failure is turned
      // into a SecurityException, which is logged, wakes the caller and ends the thread without a
      // socket. Any other exception is ignored and binding goes ahead.
      SecurityCall secCall = AppletSecurityCalls.askPermission(AppletSecurityCalls.LISTEN);
      if(AppletSecurityCalls.VENDOR_NONE != secCall.getVendor()) {
        try {
          secCall.getMethod().invoke(null, secCall.getArgs());
        } catch(Exception e) {
          if(AppletSecurityCalls.isForbiddenTargetException(e)) {
            throw new SecurityException(e.toString());
          } else {
            throw e;
          }
        }
      }
    } catch(SecurityException ex) {
      this.owner.appendLog(NetMail.getString("ws.b"));
      synchronized(this.startFlag) {
        this.started = true;
        this.startFlag.notify();
      }
      return;
    } catch(Exception ex) {
    }
    try {
      this.listensocket = new ServerSocket(this.portnum, 0, InetAddress.getByName("127.0.0.1"));
      this.portnum = this.listensocket.getLocalPort();
    } catch(Exception ex) {
      ex.printStackTrace();
      this.owner.appendLog(NetMail.getString("ws.c"));
      synchronized(this.startFlag) {
        this.started = true;
        this.startFlag.notify();
      }
      return;
    } finally {
      if(this.listensocket == null) {
        return;
      }
    }
    try {
      // Notifying only after portnum holds the bound port means getPort returns the real port once
      // startAndWait returns.
      synchronized(this.startFlag) {
        this.started = true;
        this.startFlag.notify();
      }
      while(this.running) {
        // Blocks until a client connects. When shutdown closes the socket, accept throws and, with
        // running false, the error is not printed.
        Socket s = this.listensocket.accept();
        if(s != null) {
          if(this.running) {
            new ConnectionHandler(s, this);
          } else {
            s.close();
          }
        }
      }
      this.listensocket.close();
    } catch(IOException ioe) {
      if(this.running) {
        System.out.println("WebServer error: " + ioe);
      }
    }
    return;
  }

  /**
   * Stores an entry and drops entries older than five minutes.
   */
  synchronized void putEntry(String key, CacheEntry ce)
  {
    this.cache.put(key, ce);
    // The cutoff is 5*60*1000 = 300000 ms before now, so at time 1000000 every entry created
    // before 700000 is removed. The entry just stored is newer than the cutoff and stays.
    long staleTime = System.currentTimeMillis() - 5 * 60 * 1000;
    Enumeration modkeys = this.cache.elements();
    while(modkeys.hasMoreElements()) {
      CacheEntry modCe = (CacheEntry)modkeys.nextElement();
      if(modCe.createdTime < staleTime) {
        this.cache.remove(modCe.getKey());
      }
    }
    return;
  }

  WebServer(MessageFolderFrame f)
  {
    this.owner = f;
    return;
  }

}
