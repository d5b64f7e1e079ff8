/*
 * A connection that can also open an output stream, either raw or wrapped as a DataOutputStream.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection {
   DataOutputStream openDataOutputStream() throws IOException;

   OutputStream openOutputStream() throws IOException;
}
