/*
 * A first-in, first-out queue of non-null items with a fixed capacity. offer and poll wait on the
 * queue's own monitor until space or an item appears or the time runs out. put and take are the
 * same calls with an endless wait.
 */
package unnamed;

import java.util.LinkedList;

/**
 * A <code>Channel</code> holding up to a fixed number of items.
 */
public class BoundedQueue implements BlockingChannel {
    private final LinkedList items = new LinkedList();
    private final int capacity;

    public BoundedQueue(int capacity) {
        if (capacity <= 0) throw new IllegalArgumentException();
        this.capacity = capacity;
    }

    public void put(Object item) throws InterruptedException {
        offer(item, Long.MAX_VALUE);
    }

    public synchronized boolean offer(Object item, long msecs) throws InterruptedException {
        if (item == null) throw new IllegalArgumentException();
        long end = System.currentTimeMillis() + msecs;
        // now + Long.MAX_VALUE overflows to a negative number, so it is clamped and put waits
        // without limit.
        if (end < 0) end = Long.MAX_VALUE;
        while (items.size() >= capacity) {
            long waitTime = end - System.currentTimeMillis();
            // With zero or a negative msecs, a full queue answers false at once.
            if (waitTime <= 0) return false;
            wait(waitTime);
        }
        items.addLast(item);
        // Producers and consumers wait on one monitor, so notifyAll is needed to reach both kinds.
        notifyAll();
        return true;
    }

    public Object take() throws InterruptedException {
        return poll(Long.MAX_VALUE);
    }

    public synchronized Object poll(long msecs) throws InterruptedException {
        long end = System.currentTimeMillis() + msecs;
        if (end < 0) end = Long.MAX_VALUE;
        while (items.isEmpty()) {
            long waitTime = end - System.currentTimeMillis();
            // Because nulls are refused, a null result can only mean the time ran out.
            if (waitTime <= 0) return null;
            wait(waitTime);
        }
        Object item = items.removeFirst();
        notifyAll();
        return item;
    }

    public synchronized Object peek() {
        return items.isEmpty() ? null : items.getFirst();
    }

    public synchronized int size() {
        return items.size();
    }
}
