/*
 * Models a remote folder in a tree whose root holds an FtpEntry server and whose other nodes hold
 * a parent link; server, root path, connection settings, applet and path are resolved by climbing
 * to the nearest node with a server. expand asks the file servlet for the folder listing through
 * ServerRequest, parses it into file and subfolder tables, and announces each new node to the
 * applet. addFile, openEntry and hasEntry delegate to start, Owner and createDirectory with this
 * node as the target.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;

public class EncodingSource extends ConflictHandler {
    EncodingSource parent;
    FtpEntry server;
    Hashtable children;
    String name;
    Hashtable subfolders;

    String getLabel() {
        ConnectionSettings connectionsettings = getConnectionInfo();
        // Machine name, a colon, the server's target path, then this node's path; with machine
        // host and target path /base the node /docs/a is labelled host:/base/docs/a.
        return connectionsettings.getMachineName() + ":" + getServer().getTargetPath() + getPath();
    }

    /**
     * Child node: it has no server, so everything connection-related comes from parent, and both
     * tables stay null until expand fills them.
     */
    EncodingSource(EncodingSource encodingsource, String s) {
        children = null;
        subfolders = null;
        server = null;
        parent = encodingsource;
        name = s;
    }

    String getPath() {
        // A node holding a server starts the path with the separator and its own name, and each
        // child appends separator and name, so root docs with child a gives /docs/a when the
        // separator is /.
        if (server != null)
        {
            ConnectionSettings connectionsettings = getConnectionInfo();
            return connectionsettings.getPathSeparator() + name;
        } else
        {
            if (parent != null)
            {
                ConnectionSettings connectionsettings1 = getConnectionInfo();
                return parent.getPath() + connectionsettings1.getPathSeparator() + name;
            } else
            {
                // A node with neither server nor parent has no path to build and returns this
                // fixed string.
                return "P???";
            }
        }
    }

    public void addFile(MainPanel mainpanel, String s, String s1)
    {
        start(mainpanel, s, s1, this);
    }

    /**
     * Nearest server at or above this node, or null when nothing in the chain has one.
     */
    FtpEntry getServer() {
        if (server != null)
            return server;
        if (parent != null)
            return parent.getServer();
        else
            return null;
    }

    public void openEntry(MainPanel mainpanel, String s) throws DataEntryException
    {
        new Owner(mainpanel, s, this);
    }

    String getTargetPath() {
        return getPath();
    }

    public String getRootPath() {
        if (server != null)
            return server.getRootPath();
        if (parent != null)
        {
            return parent.getRootPath();
        } else
        {
            // With no server anywhere in the chain, the root path comes from the shared
            // proxyAddress setting.
            String s = AppResources.proxyAddress;
            return s;
        }
    }


    /**
     * Root node: the server is set and there is no parent, so path building and lookups stop here.
     */
    EncodingSource(FtpEntry ftpentry, String s) {
        children = null;
        subfolders = null;
        server = ftpentry;
        parent = null;
        name = s;
    }

    public void DataEntry(MainPanel mainpanel, String s, String s1, String s2, boolean flag)
        throws DataEntryException
    {
        // Always throws, with the dirstring and applet_warning13 messages, so this operation is
        // never carried out on a folder node.
        throw new DataEntryException((String)AppResources.messages.get("dirstring"), (String)AppResources.messages.get("applet_warning13"));
    }

    public boolean isFolderMode()
    {
        return false;
    }

    public void setCurrentFolder(Object obj)
    {
        // Passes obj up the parent chain until a node with a server hands it to reportError.
        if (server != null)
            server.reportError(obj);
        else
            parent.setCurrentFolder(obj);
    }

    NetFileApplet getApplet() {
        if (server != null)
            return server.getApplet();
        else
            return parent.getApplet();
    }

    public boolean hasEntry(MainPanel mainpanel, String s) throws DataEntryException {
        return createDirectory(mainpanel, s, this);
    }

    public synchronized boolean expand(boolean flag)
        throws DataEntryException
    {
        // Without the flag, an already expanded node (both tables present) returns false without
        // contacting the server; with it, the tables are rebuilt.
        if (!flag && children != null && subfolders != null)
            return false;
        // Fresh tables replace the old ones before any request, so a failed expand leaves this
        // node with empty or partial contents rather than the previous listing.
        children = new Hashtable();
        subfolders = new Hashtable();
        // Passes this node to the nearest server's reportError, the same route setCurrentFolder
        // takes.
        if (server != null)
            server.reportError(this);
        else
            parent.setCurrentFolder(this);
        // When basePath equals the file servlet URL no request is sent and the new tables stay empty.
        // This return comes before the try, so finishOperation is not called.
        if (AppResources.fileServletUrl.equals(basePath))
            return false;

        try
        {
            if (server != null)
            {
                server.getRootPath();
            } else
            if (parent != null)
            {
                parent.getRootPath();
            } else
            {
                String s1 = AppResources.proxyAddress;
            }

            // Request parameters come from buildParams for this node, with func set to expandDir.
            Hashtable hashtable = buildParams(this);
            hashtable.put("func", "expandDir");
            ServerRequest serverrequest = new ServerRequest(getApplet(), hashtable, AppResources.fileServletUrl);

            BufferedReader bufferedreader = serverrequest.send();

            // The reply is a series of four-line records (type, name, size, date); the loop ends
            // at end of stream or on a line that is exactly null or a single space.
            while (true) 
            {
                String line = bufferedreader.readLine();

                if (line == null || line.equals("null") || line.equals(" "))
                    break;

                // Session errors are checked before the general ERROR: prefix so they get their
                // own message pair.
                if (line.startsWith("ERROR: Session"))
                {
                    throw new ExpandException(name, (String)AppResources.messages.get("applet_warning52") + (String)AppResources.messages.get("applet_warning53"));
                }
                if (line.startsWith("ERROR:"))
                {
                    throw new ExpandException(name, line.substring("ERROR:".length(), line.length()));
                }
                if (!line.equals("-") && !line.equals("d") && !line.equals("l") && !line.equals("d") && !line.equals("b") && !line.equals("c") && !line.equals("p") && !line.equals("s") && !line.equals("D"))
                {
                    throw new ExpandException(name, (new StringBuilder()).append(AppResources.messages.get("illegal_file_type")).append(line).toString());
                }

                String type = line;
                line = bufferedreader.readLine();

                if (line == null)
                {
                    throw new ExpandException(name, (new StringBuilder()).append(AppResources.messages.get("illegal_file_name")).append(line).toString());
                }

                // An entry whose trimmed name equals basePath is rejected as an illegal name.
                if (line.trim().equals(basePath))
                {
                    throw new ExpandException(name, (new StringBuilder()).append(AppResources.messages.get("illegal_file_name")).append(line).toString());
                }

                String entryName = line;
                line = bufferedreader.readLine();

                if (line == null)
                {
                    throw new ExpandException(name, (new StringBuilder()).append(AppResources.messages.get("illegal_file_size")).append(line).toString());
                }
                try
                {
                    // The size must parse as an int but is stored as the original string, so -5
                    // passes while 2147483648 fails as too large.
                    Integer.parseInt(line);
                } catch (Exception exception)
                {
                    throw new ExpandException(name, (new StringBuilder()).append(AppResources.messages.get("illegal_file_size")).append(line).toString());
                }
                String size = line;
                line = bufferedreader.readLine();

                if (line == null)
                {
                    throw new ExpandException(name, (new StringBuilder()).append(AppResources.messages.get("illegal_file_date")).append(line).toString());
                }

                String date = line;

                // The case-insensitive test sends both d and D to the subfolder branch; every
                // other accepted type becomes a file entry.
                if (type.equalsIgnoreCase("D"))
                {
                    EncodingSource encodingsource = new EncodingSource(this, entryName);
                    // Subfolders are keyed by name and files by getDirectory, so a repeated key in
                    // one listing replaces the earlier table entry while the applet is still told
                    // about both nodes.
                    subfolders.put(encodingsource.name, encodingsource);
                    getApplet().addFolderNode(encodingsource, this);
                } else
                {
                    FileOperations fileoperations = new FileOperations(this, entryName, size, date);
                    children.put(fileoperations.getDirectory(), fileoperations);
                    getApplet().addFileNode(fileoperations);
                }
            }

            return true;

        } catch (IOException ioexception)
        {

            ioexception.printStackTrace();

            // ServerRequest prefixes corrupted-stream failures with ERROR:, which picks the
            // session-communication message here.
            if (ioexception.getMessage().startsWith("ERROR:"))
            {
                throw new ExpandException(getPath(), (String)AppResources.messages.get("error_session_communication"));
            } else
            {
                throw new ExpandException(getPath(), (String)AppResources.messages.get("error_in_communication_to_server"));
            }
        } finally
        {
            // Runs after a normal end of the listing and after any exception from the try block
            // alike.
            getConnectionInfo().finishOperation();
        }
    }

    ConnectionSettings getConnectionInfo() {
        if (server != null)
            return server.getConnectionInfo();
        if (parent != null)
            return parent.getConnectionInfo();
        else
            return null;
    }
}
