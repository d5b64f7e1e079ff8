/*
 * Hands items straight from producer threads to consumer threads, with no buffer between them.
 * Each side first tries to pair with a node waiting on the other side's queue; if there is none,
 * it enqueues its own WaitNode and waits on that node's monitor. Queue changes happen under the
 * instance lock, while the handoff itself happens under the node's lock, so a node's value decides
 * the outcome. A waiter that gives up marks its node CANCELLED, so the other side skips that node
 * and loops to try again.
 */
package unnamed;

/**
 * The Class <code>BlockingQueueImpl</code>provides an implementation of the 
 * BlockingChannel interface.
 *
 */
public class BlockingQueueImpl implements BlockingChannel {
    /**
     * Nodes of waiting consumers; a consumer's node holds null until a producer stores an item in
     * it.
     */
    protected final WaitQueue consumers;
    /**
     * Sentinel stored in a node's value when its waiter times out or is interrupted; a thread that
     * dequeues such a node drops it and loops to look again.
     */
    protected static final Object CANCELLED = new Object();
    
    /**
     * Nodes of waiting producers; a node's value is the item until a consumer takes it and sets
     * value to null.
     */
    protected final WaitQueue producers = new WaitQueue();
    
    public BlockingQueueImpl() {
        consumers = new WaitQueue();
    }

    /**
     * Returns true once a consumer has the item and false if none takes it within msecs. With
     * msecs of zero or less it succeeds only if a consumer is already waiting. Null items are
     * rejected because a null value in a node means the item was taken.
     */
    public boolean offer(Object item, long msecs) throws InterruptedException {
        if (item == null) throw new IllegalArgumentException();
        long waitTime = msecs;
        long start = 0;
        for (;;) {
            if (Thread.interrupted()) throw new InterruptedException();
            WaitNode p = null;
            WaitNode w;
            synchronized(this) {
                w = consumers.dequeue();
                if (w == null) {
                    if (waitTime <= 0) return false;
                    else producers.enqueue(p = new WaitNode(item));
                }
            }
            if (w != null) {
                synchronized(w) {
                    // The check and the store happen under the node's lock, so a consumer that is
                    // timing out at the same moment either sees the item or has already cancelled.
                    if (w.value != CANCELLED) {
                        w.value = item;
                        w.notify();
                        return true;
                    }
                }
            }
            // The first pass only records the start time; later passes shrink waitTime by the
            // elapsed time, so msecs of 100 with 30 ms elapsed leaves 70.
            long now = System.currentTimeMillis();
            if (start == 0) start = now;
            else waitTime = msecs - (now - start);
            if (p != null) {
                synchronized(p) {
                    try {
                        for (;;) {
                            // A consumer set value to null, which means it took the item.
                            if (p.value == null) return true;
                            else if (waitTime <= 0) {
                                // Marking CANCELLED under the lock stops a late consumer from
                                // taking an item this call reports as not delivered.
                                p.value = CANCELLED;
                                return false;
                            }
                            else {
                                p.wait(waitTime);
                                waitTime = msecs - (System.currentTimeMillis() - start);
                            }
                        }
                    }
                    catch(InterruptedException ex) {
                        // The handoff already happened, so the item counts as delivered: keep the
                        // interrupt status and report success instead of throwing.
                        if (p.value == null) {
                            Thread.currentThread().interrupt();
                            return true;
                        }
                        else {
                            p.value = CANCELLED;
                            throw ex;
                        }
                    }
                }
            }
        }
    }

    public Object peek() {
        return null;
    }

    /**
     * Consumer-side mirror of offer: returns an item that arrives within msecs, or null on
     * timeout. With msecs of zero or less it takes only from a producer that is already waiting.
     */
    public Object poll(long msecs) throws InterruptedException {
        Object ret = null;
        long start = 0;
        long waitTime = msecs;
        for (;;) {
            if (Thread.interrupted()) throw new InterruptedException();
            WaitNode c = null;
            WaitNode w;
            synchronized(this) {
                w = producers.dequeue();
                if (w == null) {
                    if (waitTime <= 0) return null;
                    else consumers.enqueue(c = new WaitNode());
                }
            }
            if (w != null) {
                synchronized(w) {
                    // A live producer node holds its item; setting value to null is the signal
                    // that producer waits for, and item is cleared as well.
                    ret = w.value;
                    if (ret != CANCELLED) {
                        w.value = null;
                        w.item = null;
                        w.notify();
                        return ret;
                    }
                }
            }
            long now = System.currentTimeMillis();
            if (start == 0) start = now;
            else waitTime = msecs - (now - start);
            if (c != null) {
                synchronized(c) {
                    try {
                        for (;;) {
                            // A non-null value means a producer stored an item here; it is
                            // returned and the node is cleared.
                            ret = c.value;
                            if (ret != null) {
                                c.value = null;
                                c.item = null;
                                return ret;
                            }
                            else if (waitTime <= 0) {
                                // Cancelling under the lock means a producer that arrives later
                                // skips this node instead of handing it an item nobody will read.
                                c.value = CANCELLED;
                                return null;
                            }
                            else {
                                c.wait(waitTime);
                                waitTime = msecs - (System.currentTimeMillis() - start);
                            }
                        }
                    }
                    catch(InterruptedException ex) {
                        // An item that arrived before the interrupt is still returned, with the
                        // interrupt status restored, so that item is not lost.
                        ret = c.value;
                        if (ret != null) {
                            c.value = null;
                            c.item = null;
                            Thread.currentThread().interrupt();
                            return ret;
                        }
                        else {
                            c.value = CANCELLED;
                            throw ex;
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like poll but with no time limit: it returns only with an item or by throwing
     * InterruptedException.
     */
    public Object take() throws InterruptedException {
        Object ret = null;
        for (;;) {
            if (Thread.interrupted()) throw new InterruptedException();
            WaitNode c = null;
            WaitNode w;
            synchronized(this) {
                w = producers.dequeue();
                // With no waiting producer, this consumer always enqueues itself, because there is
                // no timeout that could make it return null.
                if (w == null) consumers.enqueue(c = new WaitNode());
            }
            if (w != null) {
                synchronized(w) {
                    ret = w.value;
                    if (ret != CANCELLED) {
                        w.value = null;
                        w.item = null;
                        w.notify();
                        return ret;
                    }
                }
            }
            if (c != null) {
                synchronized(c) {
                    try {
                        for (;;) {
                            ret = c.value;
                            if (ret != null) {
                                c.value = null;
                                c.item = null;
                                return ret;
                            }
                            else c.wait();
                        }
                    }
                    catch(InterruptedException ex) {
                        ret = c.value;
                        if (ret != null) {
                            c.value = null;
                            c.item = null;
                            Thread.currentThread().interrupt();
                            return ret;
                        }
                        else {
                            c.value = CANCELLED;
                            throw ex;
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like offer but with no time limit: it waits until a consumer takes the item, or throws
     * if interrupted before the handoff.
     */
    public void put(Object item) throws InterruptedException {
        if (item == null) throw new IllegalArgumentException();
        for (;;) {
            if (Thread.interrupted()) throw new InterruptedException();
            WaitNode p = null;
            WaitNode w;
            synchronized(this) {
                w = consumers.dequeue();
                if (w == null) producers.enqueue(p = new WaitNode(item));
            }
            if (w != null) {
                synchronized(w) {
                    if (w.value != CANCELLED) {
                        w.value = item;
                        w.notify();
                        return;
                    }
                }
            }
            if (p != null) {
                synchronized(p) {
                    try {
                        for (;;) {
                            if (p.value == null) return;
                            else p.wait();
                        }
                    }
                    catch(InterruptedException ex) {
                        // A consumer already took the item, so the put has succeeded; only the
                        // interrupt status is kept.
                        if (p.value == null) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                        else {
                            p.value = CANCELLED;
                            throw ex;
                        }
                    }
                }
            }
        }
    }

    public int size() {
        return 0;
    }

}
