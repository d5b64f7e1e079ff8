/*
 * Extends Channel with a single added query, size, which returns an int.
 */
package unnamed;

public interface BlockingChannel
  extends Channel {

   public abstract int size();

}
