/*
 * Holds the applet's machine entries in a Hashtable keyed by machine name, created on the first
 * add, and forwards refresh, message and notification calls to the applet. addEntry stores a new
 * ConnectionSettings without checks. addEntryChecked first applies the host type and, for
 * important operations, queries the machine type, then stores the node and announces it to the
 * applet only if those steps succeed. As an Entry itself, the registry always reports expansion as
 * successful and rejects data entry with an exception.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MachineRegistry implements Entry {
    private NetFileApplet applet;
    Hashtable entries;
    private String prefix = "";    
    public void refreshApplet() {
        applet.refresh();
    }
    NetFileApplet getApplet() {
        return applet;
    }
    public ConnectionSettings getEntry(String entry) {
        // Before the first add the table does not exist, and lookups return null instead of
        // failing.
        if (entries==null) return null;
        if (entries.containsKey(entry)) {
            return (ConnectionSettings)entries.get(entry);
        }
        return null;
    }
    /* return a vector containing all machine name entries */
    public Vector getAllEntries() {
        // The order follows Hashtable enumeration, which is not insertion order.
        Vector v = new Vector();
        if (entries!=null) {
            Enumeration e = entries.elements();
            while (e.hasMoreElements()) {
                v.addElement(e.nextElement());
            }
        }
        return v;
    }   
    /* data entry is not supported on the registry itself */
    public void DataEntry(MainPanel associatedFileList, String userName, String password, 
                          String dirname, boolean saveData) throws DataEntryException {          
        // generate exception to stop processing
        throw new DataEntryException((String)AppResources.messages.get("the_hood"), 
                                      (String)AppResources.messages.get("undefined_data_entry"));        
    } 
    public void sendToApplet(Object message) {
        applet.handleMessage(message);
    }     
    public synchronized boolean expand(boolean fromTree) throws DataEntryException  {
       return true;
    }
    public void removeEntry(ConnectionSettings machineName) {
        // Removal is keyed by machine name alone, so the domain read on the next line plays no
        // part.
        String key = machineName.getMachineName();
        String value = machineName.getDomain();
        entries.remove(key);
    }
    MachineRegistry(NetFileApplet applet) {
        super();
        this.applet = applet;
    }
    public ConnectionSettings addEntry(String machineName, String domain, String rootDirectory) {
        ConnectionSettings node = new ConnectionSettings(this, machineName, domain, null,rootDirectory);
        if (entries==null) entries = new Hashtable();
        // Hashtable.put replaces any earlier node with the same machine name.
        entries.put(machineName, node);
        return node;
    }
    public void addEntryChecked(String machineName, String domain, String type, String rootDirectory, boolean importantOperation)
        throws DataEntryException {
        ConnectionSettings node =  new ConnectionSettings(this, machineName, domain,type, rootDirectory);
        try {
            AppResources.selectHostType(node, type);            
        } catch(Exception ex) {
            throw new DataEntryException(machineName, ex.getMessage());            
        }
        if (importantOperation) {
            try {
                node.queryMachineType();
            } catch(MachineAddException ex) {
                // A not_found failure is rethrown unchanged, and any other failure is wrapped with
                // its source and message; in both cases the node is never stored.
                if (ex.message.equals(AppResources.messages.get("not_found"))) {                            
                    throw ex;                 
                } else {
                    throw new DataEntryException(ex.source,ex.message);
                } 
            }
        }
        if (entries==null) entries = new Hashtable();
        entries.put(machineName, node);
        applet.addMachine(node);
        // Only important operations trigger refreshMachines, after the node has been added.
        if (importantOperation)
            applet.refreshMachines(true);
    }
    public void notifyEntry(FtpEntry entry, Object what) {
        applet.notifyEntry(entry, what);
    }
}
