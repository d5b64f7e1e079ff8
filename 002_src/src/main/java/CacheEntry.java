import java.io.DataOutputStream;

abstract class CacheEntry {

    long createdTime;

    CacheEntry () {
	// Milliseconds since the epoch, fixed when the entry is built.
	createdTime = System.currentTimeMillis();
    }
    abstract String getMIMEType();
    abstract String getFileName();
    /**
     * Returns -1 unless a subclass overrides it.
     */
    int getSize () {
	return (-1);
    }
    abstract void writeContent (DataOutputStream out) ;
}
