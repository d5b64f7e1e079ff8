/*
 * Contract for producing a Thread that will run the given Runnable.
 */
package unnamed;

public interface ThreadCreator {
    Thread newThread(Runnable run);
}
