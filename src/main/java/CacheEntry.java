import java.io.DataOutputStream;

abstract class CacheEntry {

    long createdTime;

    // The path under which the local web server holds the entry.
    String key;

    CacheEntry () {
	// Milliseconds since the epoch, fixed when the entry is built.
	createdTime = System.currentTimeMillis();
    }
    String getKey() {
	return key;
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
