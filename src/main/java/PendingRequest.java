import com.sun.portal.netmail.protocol.Requestor;

import java.io.Serializable;

//
// Holds a requestor together with its request id and value objects.
//

class PendingRequest {
    /**
     * Keeps the given array itself, not a copy.
     */
    PendingRequest(ServletRequest mgr, Requestor r, int i, Serializable[] vo) {
	manager = mgr;
	requestor = r;
	requestID = i;
	valueObjects = vo;
    }

    private final ServletRequest manager;
    Requestor requestor;
    int requestID;
    Serializable[] valueObjects;
    
}
