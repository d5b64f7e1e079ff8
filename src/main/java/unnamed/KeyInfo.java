/*
 * Declares what a key exposes: its size, its type byte, a completeness check, a text form and a
 * clear operation.
 */
package unnamed;

public interface KeyInfo {
   short getKeySize();

   byte getKeyType();

   String toString();

   boolean isComplete();

   void clear();
}
