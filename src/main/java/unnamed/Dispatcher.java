package unnamed;

/**
 * What a <code>ThreadPool</code> does with a task when its queue is full.
 */
public interface Dispatcher {
    /**
     * This may block; an interrupt while it waits surfaces as InterruptedException.
     */
    public boolean dispatch(Runnable task) throws InterruptedException;
}
