/*
 * Offers each worker to an idle pool thread without waiting; if none takes it, the worker runs in
 * the calling thread, so dispatch returns true.
 */
package unnamed;

public class PoolDispatcher
implements Dispatcher {

   private final ThreadPool pool;

   public boolean dispatch(final Runnable worker) throws InterruptedException {
       // remove cancelled-waiting threads from wait queue
       pool.channel.poll(0); 
       
       if ( !pool.channel.offer(worker, 0) ) 
        worker.run();
          
       return true;
   }

   protected PoolDispatcher(ThreadPool pool) {
       this.pool = pool;
   }

}
