package unnamed;

/**
 * A fixed set of worker threads taking tasks from a <code>Channel</code>.
 * When the channel is full the task goes to the pool's <code>Dispatcher</code>.
 */
public class ThreadPool extends HandlerHolder {
    protected final Channel channel;
    private int maxThreads;
    private int poolSize;
    private Dispatcher dispatcher = new PoolDispatcher(this);

    public ThreadPool(Channel channel, int maxThreads) {
        this.channel = channel;
        this.maxThreads = maxThreads;
    }

    public synchronized void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    /**
     * Starts the worker threads that are not running yet.
     */
    public synchronized void prestart() {
        // poolSize goes up before each thread starts and down when a worker exits, so a later
        // prestart replaces workers that ended. Lowering maxThreads does not stop running workers.
        while (poolSize < maxThreads) {
            poolSize++;
            getHandler().newThread(new Runnable() {
                public void run() {
                    try {
                        // A worker runs until it is interrupted. A runtime exception from a task
                        // also ends it, and finally still lowers poolSize.
                        for (;;) ((Runnable) channel.take()).run();
                    } catch (InterruptedException e) {
                    } finally {
                        synchronized (ThreadPool.this) { poolSize--; }
                    }
                }
            }).start();
        }
    }

    public void execute(Runnable task) throws InterruptedException {
        // A timeout of 0 means the offer never waits, and a full channel passes the task to the
        // dispatcher.
        if (!channel.offer(task, 0)) dispatcher.dispatch(task);
    }
}
