package unnamed;

import java.io.IOException;

/**
 * Base of the stream connections: a connection that can be closed.
 */
public interface Connection {
   /**
    * Closes the connection; a failure to close surfaces to the caller as IOException.
    */
   void close() throws IOException;
}
