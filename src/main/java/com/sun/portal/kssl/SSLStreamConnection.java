/*
 * Runs TLS over an existing pair of byte streams by driving an SSLEngine by hand, and finishes the
 * handshake before the constructor returns. Outgoing bytes go through wrap, which holds writeLock
 * and writes each record to netOut. Incoming bytes go through unwrap, which fills inNet from netIn
 * and decrypts into inApp, the buffer the input stream reads from. close sends the TLS close and
 * then closes both underlying streams.
 */
package com.sun.portal.kssl;

import com.sun.portal.netlet.crypt.jsse.NetletJSSEWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

import unnamed.StreamConnection;

/**
 * Client end of a TLS connection over a pair of streams already open to host:port, done by the
 * JDK's SSLEngine. The handshake runs in the constructor; the server's certificate is checked
 * against the JVM's trust store (javax.net.ssl.trustStore). The cipher suite names are mapped to
 * suites the JDK enables (NetletJSSEWrapper.jdkSuites).
 */
public class SSLStreamConnection implements StreamConnection {
   private final SSLEngine engine;
   private final InputStream netIn;
   private final OutputStream netOut;
   private final ByteBuffer inNet;
   private final ByteBuffer inApp;
   private final Object writeLock = new Object();
   private boolean closed;
   private InputStream appIn;
   private OutputStream appOut;

   public SSLStreamConnection(String host, int port, InputStream in, OutputStream out) throws IOException {
      this(host, port, in, out, null);
   }

   public SSLStreamConnection(String host, int port, InputStream in, OutputStream out, String[] ciphers) throws IOException {
      try {
         SSLContext context = SSLContext.getInstance("TLS");
         // Null arguments make the context use the default key managers, trust managers and random
         // source.
         context.init(null, null, null);
         engine = context.createSSLEngine(host, port);
      } catch (Exception e) {
         throw new SSLException("no TLS: " + e, e);
      }
      engine.setUseClientMode(true);
      SSLParameters params = engine.getSSLParameters();
      // Makes the engine also check that the server certificate matches host.
      params.setEndpointIdentificationAlgorithm("HTTPS");
      engine.setSSLParameters(params);
      if (ciphers != null) {
         String[] suites = NetletJSSEWrapper.jdkSuites(ciphers, engine.getEnabledCipherSuites());
         // When no requested name maps to an enabled suite, the engine keeps its default suites
         // rather than being left with none.
         if (suites.length > 0) {
            engine.setEnabledCipherSuites(suites);
         }
      }
      netIn = in;
      netOut = out;
      // Between calls inNet stays in fill mode, with new record bytes appended at its position,
      // while inApp stays in read mode; flipping the empty inApp sets its limit to 0, so it starts
      // with nothing to read.
      inNet = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
      inApp = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
      inApp.flip();
      engine.beginHandshake();
      SSLEngineResult.HandshakeStatus hs = engine.getHandshakeStatus();
      // Any status other than a wrap or a delegated task means the engine is waiting for the
      // server, so a record is read and unwrapped; a non-negative result, even 0 bytes, just moves
      // the handshake on.
      while (hs != SSLEngineResult.HandshakeStatus.FINISHED && hs != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
         if (hs == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
            hs = wrap(ByteBuffer.allocate(0));
         } else if (hs == SSLEngineResult.HandshakeStatus.NEED_TASK) {
            hs = runTasks();
         } else if (unwrap() < 0) {
            throw new SSLException("connection closed during the TLS handshake");
         } else {
            hs = engine.getHandshakeStatus();
         }
      }
   }

   private SSLEngineResult.HandshakeStatus runTasks() {
      Runnable task;
      while ((task = engine.getDelegatedTask()) != null) {
         task.run();
      }
      return engine.getHandshakeStatus();
   }

   /** Sends all of src as TLS records. */
   private SSLEngineResult.HandshakeStatus wrap(ByteBuffer src) throws IOException {
      synchronized (writeLock) {
         SSLEngineResult result;
         do {
            ByteBuffer rec = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
            result = engine.wrap(src, rec);
            netOut.write(rec.array(), 0, rec.position());
            if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
               runTasks();
            }
         } while (src.hasRemaining() && result.getStatus() == SSLEngineResult.Status.OK);
         netOut.flush();
         return result.getHandshakeStatus();
      }
   }

   /**
    * Reads records until one unwraps into inApp (left ready to read); -1 at the end of the stream
    * or of the TLS connection.
    */
   private int unwrap() throws IOException {
      while (true) {
         // Switches both buffers into the modes the engine needs, and the finally restores their
         // resting modes even when unwrap throws; compacting inApp first keeps any plaintext not
         // yet read.
         inNet.flip();
         inApp.compact();
         SSLEngineResult result;
         try {
            result = engine.unwrap(inNet, inApp);
         } finally {
            inApp.flip();
            inNet.compact();
         }
         if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
            runTasks();
         }
         if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
            return -1;
         }
         if (result.getStatus() == SSLEngineResult.Status.OK) {
            // When the unwrapped record calls for a reply, such as the next handshake message, it
            // is sent at once.
            if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
               wrap(ByteBuffer.allocate(0));
            }
            return result.bytesProduced();
         }
         // Only underflow, meaning inNet holds less than a whole record, leads to reading more
         // bytes; an overflow of inApp ends in this exception.
         if (result.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW) {
            throw new SSLException("TLS record does not fit: " + result.getStatus());
         }
         // Reads straight into the backing array after the bytes already buffered, then advances
         // the position by hand because the stream read does not move it.
         int n = netIn.read(inNet.array(), inNet.position(), inNet.remaining());
         if (n < 0) {
            return -1;
         }
         inNet.position(inNet.position() + n);
      }
   }

   public synchronized InputStream openInputStream() throws IOException {
      if (appIn == null) {
         appIn = new InputStream() {
            public int read() throws IOException {
               byte[] one = new byte[1];
               // The mask turns the signed byte into 0 to 255, so a byte of -1 comes back as 255
               // and is not taken for end of stream.
               return read(one, 0, 1) < 0 ? -1 : one[0] & 255;
            }

            public int read(byte[] b, int off, int len) throws IOException {
               // Locking inApp keeps concurrent readers from interleaving unwraps; the loop
               // repeats because an unwrap can yield 0 bytes, for example from a handshake record.
               synchronized (inApp) {
                  while (!inApp.hasRemaining()) {
                     if (closed || unwrap() < 0) {
                        return -1;
                     }
                  }
                  int n = Math.min(len, inApp.remaining());
                  inApp.get(b, off, n);
                  return n;
               }
            }

            public int available() {
               return inApp.remaining();
            }

            public void close() throws IOException {
               SSLStreamConnection.this.close();
            }
         };
      }
      return appIn;
   }

   public synchronized OutputStream openOutputStream() throws IOException {
      if (appOut == null) {
         appOut = new OutputStream() {
            public void write(int b) throws IOException {
               write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
               if (closed) {
                  throw new IOException("connection closed");
               }
               wrap(ByteBuffer.wrap(b, off, len));
            }

            public void close() throws IOException {
               SSLStreamConnection.this.close();
            }
         };
      }
      return appOut;
   }

   public DataInputStream openDataInputStream() throws IOException {
      return new DataInputStream(openInputStream());
   }

   public DataOutputStream openDataOutputStream() throws IOException {
      return new DataOutputStream(openOutputStream());
   }

   /** Sends the TLS close and closes both streams. */
   public void close() throws IOException {
      synchronized (writeLock) {
         if (closed) {
            return;
         }
         // Marked closed before the close message is wrapped, so later writes fail and reads stop;
         // a failure while sending it is ignored so the underlying streams are still closed.
         closed = true;
         engine.closeOutbound();
         try {
            wrap(ByteBuffer.allocate(0));
         } catch (IOException e) {
         }
      }
      netOut.close();
      netIn.close();
   }
}
