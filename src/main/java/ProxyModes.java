/**
 * Named integer proxy modes, bounded by MIN_MODE 1 and MAX_MODE 4.
 */
public interface ProxyModes
{

    public static final int MAX_MODE = 4;
    public static final int MIN_MODE = 1;
    public static final int ALT_MODE = 2;
    public static final int DEFAULT_MODE = 4;
    public static final int BASE_MODE = 1;
}
