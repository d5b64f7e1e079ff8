package unnamed;

/**
 * Creates the pool's worker threads as daemon threads, so that they don't
 * keep the browser's VM alive.
 */
public class DefaultHandler implements ThreadCreator {
    public Thread newThread(Runnable run) {
        Thread t = new Thread(run);
        // This must be set before the thread starts; setDaemon on a started thread throws.
        t.setDaemon(true);
        return t;
    }
}
