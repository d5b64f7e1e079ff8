package unnamed;

/**
 * The line of Java VM the proxylet runs in.
 */
public class VendorKind {
    public static final VendorKind SUN = new VendorKind();
    public static final VendorKind OTHER = new VendorKind();

    /**
     * The constructor is private, so SUN and OTHER are the only instances and identity comparison
     * in is is enough.
     */
    private VendorKind() {
    }

    public boolean is(VendorKind kind) {
        return this == kind;
    }
}
