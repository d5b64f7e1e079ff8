package unnamed;

/**
 * A queue that hands objects from producer threads to consumer threads.
 */
public interface Channel {

   public void put(Object item) throws InterruptedException;

   public boolean offer(Object item, long msecs) throws InterruptedException;

   public Object take() throws InterruptedException;

   /**
    * null means the time ran out, so items are never null.
    */
   public Object poll(long msecs) throws InterruptedException;

   public Object peek();

}
