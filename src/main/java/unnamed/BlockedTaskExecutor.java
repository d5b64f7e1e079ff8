/*
 * Dispatcher whose dispatch rejects every task by throwing RuntimeException instead of returning a
 * result.
 */
package unnamed;

public class BlockedTaskExecutor implements Dispatcher {
    private final ThreadPool delegate;

    public boolean dispatch(Runnable task) {
        throw new RuntimeException("Pool is blocked");
    }

    protected BlockedTaskExecutor(ThreadPool delegate) {
        this.delegate = delegate;
    }
}
