/*
 * Adds to a closable connection two ways to open its input: a raw stream or a DataInputStream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Connection that supplies input streams.
 */
public interface InputConnection extends Connection {
   DataInputStream openDataInputStream() throws IOException;

   InputStream openInputStream() throws IOException;
}
