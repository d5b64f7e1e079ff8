/*
 * An IOException subtype that can be created with or without a detail message.
 */
package unnamed;

import java.io.IOException;

public class CryptoIOException extends IOException {
   public CryptoIOException() {
   }

   public CryptoIOException(String message) {
      super(message);
   }
}
