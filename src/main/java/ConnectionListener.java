/*
 * Holds up to MAX_PROXIES proxy configurations in parallel arrays that addConfig fills at index
 * count. start launches run on a new thread, and run passes each stored entry to startProxy, then
 * sets started and notifies any waiter. startProxy places a PortListener in the first free or
 * stopped slot of connections and records a "listenPort:serverPort" string under its host in
 * portMap. waitUntilDone blocks a caller until run has gone through every entry.
 */
import java.util.Hashtable;
import java.util.Vector;

public class ConnectionListener implements Runnable{
    private int count = 0;
    private String [] labels;
    private String [] hostNames;
    private int [] listenPorts;
    private int [] targetPorts;
    private String [] bindAddresses;
    private int [] gatewayPorts;
    private String [] gateways;
    private boolean [] authFlags;
    private String [] gatewayUsers;
    private String [] tunnelIds;
    private String [] userIds;
    private int [] timeouts;
    private String [] sessionIds;

    private String serverUrl;
    private String proxyHost;
    private Thread thread = null;
    private boolean started = false;

    private Hashtable portMap = null;

    private PortListener [] connections;
/**
 * Sets the size of every per-proxy array and of connections; addConfig has no bounds check, so a
 * call past this many entries throws ArrayIndexOutOfBoundsException.
 */
final    int MAX_PROXIES = 30;
    public ConnectionListener() {
	labels = new String [MAX_PROXIES];
	hostNames = new String [MAX_PROXIES];
	listenPorts = new int [MAX_PROXIES];
	targetPorts = new int [MAX_PROXIES];
	bindAddresses = new String [MAX_PROXIES];
	gatewayPorts = new int [MAX_PROXIES];
	gateways = new String [MAX_PROXIES];
	authFlags = new boolean [MAX_PROXIES];
	gatewayUsers = new String [MAX_PROXIES];
	tunnelIds = new String [MAX_PROXIES];
	userIds = new String [MAX_PROXIES];
	connections = new PortListener[MAX_PROXIES];
	timeouts = new int [MAX_PROXIES];
	sessionIds = new String [MAX_PROXIES];

	portMap = new Hashtable();
    }

    public boolean isConfigured() {
	return (proxyHost != null && serverUrl != null);
    }

    public void setServerUrl(String value) {
	serverUrl = value;
    }

    public void setProxyHost(String value) {
	proxyHost = value;
    }

    /**
     * Scans slots 0 to count-1, shutting each listener down and emptying its slot so startProxy
     * can fill it again.
     */
    public void disconnectAll() {
	for (int i = 0; i < count; i++) {
	    if (connections[i] != null) {
		connections[i].shutdown();
		connections[i] = null;
	    }
	}
    }

    public void stopThread() {
	if (thread != null) {
		thread.stop();
		thread = null;
	    }
    }

    public String getServerUrl() {
	return serverUrl;
    }

    public void start() {
	if (thread == null) {
	    thread = new Thread(this);
	    thread.start();
	}
    }

    public Hashtable getPortMap() {
	return portMap;
    }

    /**
     * Stores one entry at index count and then advances count; the new String copies require
     * bindAddress, gateway, gatewayUser, tunnelId, userId and sessionId to be non-null.
     */
    public void addConfig(String hostName, int listenPort, int targetPort, String bindAddress, int gatewayPort, String gateway, boolean reauth, String gatewayUser, String tunnelId, String userId, String sessionId, int timeout){
	hostNames[count] = hostName;
	listenPorts[count] = listenPort;
	targetPorts[count] = targetPort;
	bindAddresses[count] = new String(bindAddress);
	gatewayPorts[count] = gatewayPort;
	gateways[count] = new String(gateway);
	authFlags[count] = reauth;
	gatewayUsers[count] = new String(gatewayUser);
	tunnelIds[count] = new String(tunnelId);
	userIds[count] = new String(userId);
	sessionIds[count] = new String(sessionId);
	timeouts[count] = timeout;
	count++;	
    }

    public void startProxy(String hostName, int listenPort, int targetPort, String bindAddress, int gatewayPort, String gateway, boolean reAuth, String gatewayUser, String tunnelId, String userId, boolean singleShot, String sessionId, int timeout) {
	int index = -1;
	boolean reUsed = false;
	// The loop keeps going after a free slot is found so that every live listener is checked. With
	// slot 0 live under name "u1", slot 1 null and slot 2 stopped, index becomes 1, but a userId
	// of "u1" sets reUsed and nothing is started or printed.
	for (int i = 0; i <MAX_PROXIES; i++) {
	    if (connections[i] == null || connections[i].stopped) {
		if(index==-1) {
		    index = i;
		}
	    } else {
		if(connections[i].getThreadName().equals(userId)) {
		    reUsed = true;
		}
	    }
	}
	if (!reUsed && index != -1) {
	connections[index] = new PortListener(hostName, listenPort, targetPort, bindAddress, gatewayPort, gateway, reAuth, gatewayUser, tunnelId, userId, this, singleShot, sessionId, timeout);
	connections[index].start();
	    
	    Object o = portMap.get(hostName);
	    Vector ports = null;
	    if (o != null) {
		ports = (Vector)o;
	    } else {
		ports = new Vector();
	    }
	    // Entries build up per host, so two proxies for one host leave a Vector holding two
	    // listen:server strings.
	    ports.addElement("" + connections[index].getListenPort() + ":" + connections[index].getServerPort());
	    portMap.put(hostName, ports);

	} else if(index ==-1) {
		System.out.println("Netlet: SCM Maximum number of proxies already started");
	}
    }

    public synchronized void signalReady() {
	notify(); 
    }


    /**
     * started is read under the same lock that run holds to set it, so a caller arriving after run
     * has finished returns at once, and an earlier one is woken by signalReady.
     */
    public synchronized void waitUntilDone() {
	if (!started) {
	    try {
		wait();
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
    }

    public void run() {
	for (int i = 0; i < count; i++) {
	    startProxy(hostNames[i],
		       listenPorts[i],
		       targetPorts[i],
		       bindAddresses[i],
		       gatewayPorts[i],
		       gateways[i],
		       (boolean)authFlags[i],
		       gatewayUsers[i],
		       tunnelIds[i],
		       userIds[i],
                       false,   // single shot is false
                       sessionIds[i],
                       timeouts[i]);
	}
    	System.out.println("Local port configuration -> " + portMap.toString());
	synchronized (this) {
	    started = true;
	}
	signalReady();
    }

    public int getMaxProxies() {
	return MAX_PROXIES;
    }

    public String getProxyHost() {
	return proxyHost;
    }
}
