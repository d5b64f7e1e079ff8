package unnamed;

/**
 * The policy the proxylet runs under; only the default one exists.
 */
public class Policy {
    /**
     * A shared instance; the class holds no state, so every Policy behaves alike.
     */
    public static final Policy DEFAULT = new Policy();
}
