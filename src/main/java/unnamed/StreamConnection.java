/*
 * Combines the input and output connection types into one and adds no members of its own.
 */
package unnamed;

public interface StreamConnection extends InputConnection, OutputConnection {
}
