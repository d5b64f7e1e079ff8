/*
 * Runs a mail client as an applet and serves as the Controller that protocol objects call back
 * into, holding one Session, one main MessageFolderFrame and an integer state taken from the ST_
 * constants. init reads applet parameters and the resource bundle into shared static strings,
 * locale, date formats and color names, then either asks for the password of a local cache file or
 * starts loading from the servlet. User actions such as connectAccount, disconnectWithPrompt,
 * exitApplet, submitPassword and cancelPending change the state and queue work, and callbacks such
 * as sessionUpdated and responseFinished finish those transitions. Work goes out as ServletRequest
 * objects: getRequest builds or reuses the one pending request, and startRequest moves it into
 * activeRequests and starts it. Response callbacks drive a 20-step progress dialog for at most one
 * tracked request, and the Session can be serialized to the cache file and read back through keyed
 * streams.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.sun.portal.netmail.protocol.Account;
import com.sun.portal.netmail.protocol.AddressBook;
import com.sun.portal.netmail.protocol.AddressList;
import com.sun.portal.netmail.protocol.Controller;
import com.sun.portal.netmail.protocol.FileMessagePart;
import com.sun.portal.netmail.protocol.Folder;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.MessagePart;
import com.sun.portal.netmail.protocol.NewMessage;
import com.sun.portal.netmail.protocol.OtherMessagePart;
import com.sun.portal.netmail.protocol.PersonalAddressBook;
import com.sun.portal.netmail.protocol.Request;
import com.sun.portal.netmail.protocol.Session;
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

/*======================  NetMail.java =========================================

 This class is the applet entry point and message dispatcher.
 */
public class NetMail extends Applet
        implements Controller, Runnable {

    volatile static Color     textColor           = SystemColor.textText;
    volatile static Color     backgroundColor     = SystemColor.text;
    /**
     * Filled by loadResources from keys "s0" to "s3", one entry per array slot; until then every
     * slot is null.
     */
    volatile static String[]  statusNames         = new String[4];
    static int[]              sequence            = { 0, 1, 2, 3 };
    /**
     * Filled by loadResources from keys "c0" to "c11" and kept index-aligned with colorPalette, so
     * the name at position i picks the palette color at i in colorForName.
     */
    volatile static String[]  colorNames          = new String[12];
    volatile static Color[]   colorPalette        = {
                                         Color.white, Color.pink, Color.red,
                                         Color.orange, Color.yellow, Color.green,
                                         Color.cyan, Color.blue, Color.magenta,
                                         Color.lightGray, Color.darkGray, Color.black
                                         };
    /**
     * Static, so it is shared by every NetMail instance in the class loader; init sets it under
     * the class lock and exitApplet clears it, which lets only one instance initialize until that
     * instance exits.
     */
    private static volatile boolean initialized   = false;
    /**
     * Replaced by the "cachedflag" resource once resources load; it keeps its initial text if
     * loading fails.
     */
    static volatile String    cachedFlag          = "C";
    private static volatile ResourceBundle
                              resourceBundle      = null;
    /**
     * A copy of every bundle entry made by loadStrings; it stays null when no bundle was read, and
     * getString then answers "" for every key.
     */
    private static Hashtable  strings             = null;
    public  static volatile String
                              appletName          = "NetMail";
    /**
     * Used by format and by both date formats; loadResources replaces it with the lang, country
     * and variant resources.
     */
    static volatile Locale    locale              = Locale.US;
    /**
     * Both start as default instances and are rebuilt in loadResources with the
     * "nm.thisYearPattern" and "nm.notThisYearPattern" resource patterns.
     */
    static volatile DateFormat
                              thisYearDateFormat  = DateFormat.getInstance(),
                              otherYearDateFormat = DateFormat.getInstance();
    /**
     * updateFonts replaces monoFont and dialogFont from the session preferences; defaultFont is
     * not reassigned anywhere in this class.
     */
    static volatile Font      monoFont            = new Font("Monospaced", Font.PLAIN, 12);
    static volatile Font      dialogFont          = new Font("Dialog", Font.PLAIN, 12);
    static volatile Font      defaultFont         = new Font("Dialog", Font.PLAIN, 12);

    /**
     * Replaced wholesale by restartSession, by the cache review step and by sessionUpdated, so
     * other objects should not hold on to an older Session.
     */
    Session                   session;
    MessageFolderFrame        mainView;
    /**
     * servletUrl is resolved against the code base and gets an "?nsid=" session suffix on each
     * request; exitUrl is resolved against the document base when the applet ends.
     */
    String                    servletUrl,
                              exitUrl;
    /**
     * Exists only while activeRequest is set; responseFinished hides it, defers its disposal and
     * clears both fields together.
     */
    ProgressDialog            progressDialog;
    /**
     * Owner window for progress dialogs; when it is still null at the time a dialog is made, the
     * main view becomes the owner.
     */
    Frame                     frame;

    /**
     * state holds one ST_ value; bytesPerUnit and bytesRead turn the byte count of the tracked
     * response into 20 progress steps.
     */
    int                       state,
    bytesPerUnit,
    bytesRead;
    /**
     * The inactivity poll thread; startInactivityThread and stopThread keep at most one referenced
     * here.
     */
    Thread                    runThread;

    /*-------------------------------------------------------------------------*

     Applet session states.
     */
    static final int ST_LOADING1 = 0,
                     ST_LOADING = 1,
                     ST_ONLINE = 2,
                     ST_OFFLINE = 4,
                     ST_LOADCACHE = 5,
                     ST_LOADING2 = 9,
                     ST_OFFCONNECTING = 3,
                     ST_ONFAIL1 = 6,
                     ST_ONPROMPT1 = 7,
                     ST_OFPROMPT = 8,
                     ST_OFEXITING = 10,
                     ST_END = 11;

    //  Authentication failure backoff page
    String authUrl;

    //  Record of active request(s) for confirmation interlocks
    Vector activeRequests = new Vector();
    /**
     * activeRequest is the single request shown in the progress dialog; pendingRequest is built by
     * getRequest and handed off by startRequest, which clears it.
     */
    ServletRequest activeRequest,
    pendingRequest;
    /**
     * Progress dialogs created after this call are owned by f instead of the main view.
     */
    void setFrame(Frame f) {
        frame = f;
    }
    /**
     * Expects a tracked request to exist, since activeRequest is used without a null check.
     */
    void terminateActiveRequest() {
        activeRequest.terminate();
    }
    /**
     * Terminates every running request but leaves them in activeRequests, since entries are
     * removed only by responseFinished; clearing pendingRequest makes the next getRequest build a
     * new request.
     */
    synchronized void terminateRequests() {
        for (Enumeration e = activeRequests.elements(); e.hasMoreElements();) {
            ((ServletRequest)e.nextElement()).terminate();
        }
        pendingRequest = null;
    }
    //  Applet-side message and attachment cache
    String cachePath,
    imapUser = "",
    imapServer = "";
    /**
     * Null means no password has been entered yet; submitPassword sets it and restartSession
     * clears it, and it keys both writing and reading the cache.
     */
    String cachePassword = null;
    /**
     * Only code 7 is handled: args[0] names a folder and args[1] is a Vector of Messages to
     * append. The folder's exists count is raised to the highest IMAP number seen, for example
     * from 10 to 12 when messages numbered 11 and 12 arrive. A folder missing from the primary
     * account is ignored, and rows are redrawn only when it is the folder on screen.
     */
    public void asyncResponse(int which, Serializable[] args) {
        switch ( which ) {
            case 7:
            Folder.Ref folderRef = (Folder.Ref)args[0];
            Vector newMessages = (Vector)args[1];
            Folder folder = session.primaryAccount.getFolder(folderRef.name);
            if ( folder != null ) {
                for ( int i = 0; i < newMessages.size(); i++ ) {
                    Message m = (Message)newMessages.elementAt(i);
                    folder.addMessage(m);
                    folder.exists = Math.max(folder.exists, m.IMAPnumber());
                }
                if ( folder == mainView.folderView.folder ) {
                    mainView.folderView.refreshRows();
                }
            }
            break;

        }
    }

    /**
     * Copies each bundle entry into the strings table once; it returns at once if the table
     * already exists or no bundle was read.
     */
    private static void loadStrings() {
        if ( strings != null ) return;
        if ( resourceBundle==null ) return;
        strings = new Hashtable();
        Object keyU = null;
        try {
            for ( Enumeration keys = resourceBundle.getKeys();
            keys.hasMoreElements(); ) {
                // keyU follows the key being read so that a MissingResourceException can be
                // rethrown with that key added to its message and set as its key.
                keyU = null;
                Object key = keys.nextElement();
                keyU = key;
                strings.put(key, resourceBundle.getString((String)key));
            }
        } catch (MissingResourceException m) {
            throw new MissingResourceException( m.getMessage() + ": " + keyU,
            "NetMail", (String)keyU);
        }
    }
    /**
     * Searches colorNames in order and returns the palette color at the same index, or null when
     * no name matches; name must not be null because equals is called on it.
     */
    static Color colorForName(String name) {
        for ( int i = 0; i < colorNames.length; i++ ) {
            if ( name.equals(colorNames[i]) ) return colorPalette[i];
        }
        return null;
    }
    /**
     * Before resources load this returns ""; afterwards a key the bundle lacks yields null from
     * the table lookup.
     */
    public static String getString(String key) {
        return strings == null ? "" : (String)strings.get(key);
    }
    public static String format(String pattern, Object arg) {
        return format(pattern, new Object[] { arg });
    }
    /**
     * pattern is a resource key, not a pattern: its text is looked up, applied with the current
     * locale and filled from args, so format("nm.m", path) puts path in place of {0} of that
     * entry.
     */
    public static String format(String pattern, Object[] args) {
        MessageFormat f = new MessageFormat("");
        f.setLocale(locale);
        f.applyPattern(getString(pattern));
        return f.format(args, new StringBuffer(), null).toString();
    }
    /**
     * True only for a non-null, non-empty cache path; a path given as an empty parameter counts as
     * none.
     */
    boolean hasCachePath() {
        return cachePath != null && cachePath.length() > 0;
    }
    /**
     * A folderUid of -1 means no folder has been loaded into the view, and only then is INBOX
     * selected.
     */
    void ensureInboxSelected() {
        if ( mainView.folderView.folderUid==-1 ) {
            mainView.selectFolder(session.primaryAccount.getFolder("INBOX"));
        }
    }
    /**
     * Stores the password and then acts by state. In ST_LOADCACHE it reads the cache, going
     * offline with the stored preferences and INBOX on success and prompting again on failure. In
     * ST_OFPROMPT a successful save exits without further prompts and a failed one leaves the
     * applet offline. In ST_ONPROMPT1 it goes offline and saves. Other states only keep the
     * password.
     */
    void submitPassword(String password) {
        cachePassword = password;
        switch ( state ) {
            case NetMail.ST_LOADCACHE:
            if ( runCacheOperation(NetMail.CO_REVIEWCACHE) ) {
                state = NetMail.ST_OFFLINE;
                mainView.applyPreferences();
                mainView.selectFolder(session.primaryAccount.getFolder("INBOX"));
            } else {
                mainView.showPrompt(1,
                getString("nm.g"));
            }
            mainView.repaint();
            break;
            case NetMail.ST_OFPROMPT:
            if ( runCacheOperation(NetMail.CO_SAVECACHE) ) {
                exitApplet(true);
            } else {
                state = NetMail.ST_OFFLINE;
            }
            break;
            case NetMail.ST_ONPROMPT1:
            state = NetMail.ST_OFFLINE;
            runCacheOperation(NetMail.CO_SAVECACHE);
            mainView.repaint();
            break;
        }
    }
    /**
     * Operation codes for runCacheOperation; any other value falls to its default case and returns
     * true.
     */
    static final int  CO_LOADCACHE = 0,
                      CO_SAVECACHE = 1,
                      CO_DELETECACHE = 2,
                      CO_REVIEWCACHE = 3,
                      CO_CACHEEXISTS = 4;
    /**
     * Returns false at once without a cache path. Otherwise it first gets file access from the
     * VM's security layer, then performs the operation on the file at cachePath. Any exception
     * from the file work is caught, reported with the path and turned into false.
     */
    boolean runCacheOperation(int operation) {

        String mod = "";
        if ( !hasCachePath() )
            return false;

        try {

            // On a VM whose java.vendor starts with this prefix, file access is asserted through
            // PolicyEngine; a failure there is only printed and the operation still goes ahead.
            if ( System.getProperty("java.vendor").toUpperCase().
            startsWith("MICROSOFT") ) {
                try {
                    PolicyEngine.assertPermission(PermissionID.FILEIO);
                } catch (Throwable m) {
                    m.printStackTrace();
                }
            } else {
                try {
                    // On other VMs askPermission yields a reflective call that is invoked unless
                    // the vendor is VENDOR_NONE. A forbidden-target failure becomes a
                    // SecurityException that shows an error; any other failure is logged; both
                    // return false before the file is touched.
                    SecurityCall test = AppletSecurityCalls.askPermission(AppletSecurityCalls.FILE);
                    if (AppletSecurityCalls.VENDOR_NONE != test.getVendor()) {

                        try {
                            test.getMethod().invoke(null, test.getArgs());
                        } catch (Exception e) {
                            if (AppletSecurityCalls.isForbiddenTargetException(e)) {
                                throw new SecurityException(e.toString());
                            }

                            throw (e);
                        }
                    }
                } catch (SecurityException e) {
                    mainView.showError(getString("nm.k"));

                    return (false);
                } catch (Exception e) {
                    System.out.println("NetMail.cacheFunction: " + e);

                    return (false);
                }
            }

            File cf = new File(cachePath);
            switch ( operation ) {
                case CO_CACHEEXISTS: {
                    if ( cf.exists() && ( !cf.canRead() || !cf.canWrite() ) ) return true;
                    return false;
                }
                // The file holds the IMAP user and server as two plain UTF strings, then the
                // serialized Session written through a KeyedOutputStream keyed by cachePassword.
                // Preferences are saved into the session first so they are serialized with it.
                case CO_SAVECACHE: {
                    mainView.folderView.savePreferences(session.prefs);
                    FileOutputStream fos = new FileOutputStream(cachePath);
                    mainView.appendLog(format("nm.m", cachePath));
                    DataOutputStream out = new DataOutputStream(fos);
                    // Refreshes imapUser and imapServer from the current preferences so the header
                    // matches the session being written.
                    copyCredentials();
                    out.writeUTF(imapUser);
                    out.writeUTF(imapServer);
                    // The header is flushed before the keyed wrapper is added, so those bytes
                    // reach the file unchanged and readCacheHeader can read them without the
                    // password.
                    out.flush();
                    ObjectOutputStream oos =
                    new ObjectOutputStream(new KeyedOutputStream(out, cachePassword));
                    oos.writeObject(session);
                    // Closing the object stream closes the whole chain down to the file stream.
                    oos.close();
                    mainView.appendLog(format("nm.n", cachePath));
                    return true;
                }
                // Stores the absolute path for later operations and reads only the header, which
                // fills imapUser and imapServer for the password prompt. It returns false for an
                // unreadable or empty file and for one that cannot be written, logging the last
                // case.
                case CO_LOADCACHE: {
                    cachePath = cf.getAbsolutePath();
                    if ( !cf.canRead() || cf.length() <= 0 ) return false;
                    DataInputStream in = new DataInputStream(new FileInputStream(cachePath));
                    readCacheHeader(in);
                    in.close();
                    if ( !cf.canWrite() ) {
                        mainView.appendLog(format("nm.l", cachePath));
                        return false;
                    }
                    return true;
                }
                case CO_DELETECACHE: {
                    cf.delete();
                    return true;
                }
                // Reads the header and then the Session through a KeyedInputStream keyed by
                // cachePassword; any read failure ends in the catch below and returns false, which
                // submitPassword answers with a new prompt.
                case CO_REVIEWCACHE: {
                    mainView.appendLog(format("nm.o", cachePath));
                    DataInputStream in = new DataInputStream(new FileInputStream(cachePath));
                    readCacheHeader(in);
                    session = (Session)new ObjectInputStream(
                    new KeyedInputStream(in, cachePassword)).readObject();
                    // The outbox window is pointed at the outbox of the restored session, because
                    // the previous session object has just been replaced.
                    mainView.outboxWindow.outbox = session.outbox;
                    mainView.outboxWindow.refresh();
                    mainView.appendLog(getString("nm.p"));
                    return true;
                }

                default: {
                    return true;
                }
            }

        } catch (Exception secex) {
            mainView.showError(format("nm.q", cachePath));
            System.out.println("Cache file error: op " + operation + ", cache file " + cachePath + ": " + secex);
        }
        return false;
    }
    /**
     * Must read in the same order SAVECACHE writes: user first, then server.
     */
    void readCacheHeader(DataInputStream in)
    throws IOException {
        imapUser = in.readUTF();
        imapServer = in.readUTF();
    }
    /**
     * Acts only when offline with a cache path. Without a password it prompts and moves to
     * ST_ONPROMPT1, so the save happens later in submitPassword; with one it saves at once.
     */
    void requestCachePassword() {
        if ( state != ST_OFFLINE || cachePath == null ) return;
        if ( cachePassword == null ) {
            copyCredentials();
            mainView.showPrompt(2,
            getString("nm.j"));
            mainView.repaint();
            state = ST_ONPROMPT1;
        } else {
            runCacheOperation(NetMail.CO_SAVECACHE);
        }
    }
    /**
     * From ST_ONLINE or ST_OFFLINE it drops the password, deletes the cache file, closes all
     * windows and builds a new Session and main view, keeping the server session id so later
     * requests still carry the same nsid. From ST_LOADCACHE it deletes the cache and reinitializes
     * the existing session and view. Other states are ignored.
     */
    void restartSession() {
        switch ( state ) {
            case NetMail.ST_ONLINE:
            case NetMail.ST_OFFLINE: {
                state = NetMail.ST_LOADING;
                cachePassword = null;
                runCacheOperation(NetMail.CO_DELETECACHE);
                mainView.closeAll();
                String sessionId = session.getSessionId();
                session = new Session();
                session.sessionId = sessionId;
                mainView = new MessageFolderFrame(this);
                session.init(this);
                startRequest();
                break;
            }
            case NetMail.ST_LOADCACHE: {
                state = NetMail.ST_LOADING;
                cachePassword = null;
                runCacheOperation(NetMail.CO_DELETECACHE);
                session.init(this);
                startRequest();
                mainView.repaint();
                break;
            }
        }
    }
    /**
     * Copies the IMAP user and server names from the preferences so the cache header and prompts
     * show the current account.
     */
    void copyCredentials() {
        imapUser = session.prefs.IMAPUserName;
        imapServer = session.prefs.IMAPServerName;
    }
    /**
     * Acts only offline. With no INBOX in the primary account it saves the profile and runs a full
     * load in ST_LOADING. Otherwise it reconnects, reopens the displayed folder and starts the
     * request with a progress dialog in ST_LOADING2. sessionUpdated settles the final state in
     * both cases.
     */
    void connectAccount() {
        if ( state != NetMail.ST_OFFLINE ) return;
        if ( session.primaryAccount.getFolder("INBOX") == null ) {
            state = NetMail.ST_LOADING;
            session.saveProfile(this);
            session.init(this);
            startRequest();
        } else {
            state = NetMail.ST_LOADING2;
            session.reconnect(this);
            mainView.folderView.folder.open( this,
            session.prefs.initialHeaders );
            startRequest(format("nm.h",
            new Object[] { session.prefs.IMAPServerName }));
        }
        mainView.repaint();
    }
    /**
     * Acts only online. When requests are running the user confirms: declining queues folder
     * listing and autoload work again and returns, while accepting stops the poll thread and
     * terminates the requests. Without running requests the same folder listing and autoload work
     * is queued before disconnecting. Preferences are saved, the disconnect request is started and
     * the state becomes ST_OFFCONNECTING until sessionUpdated resolves it.
     */
    void disconnectWithPrompt() {
        if ( state != ST_ONLINE ) return;
        if ( activeRequests.size() > 0 ) {
            YesNoDialog cd =
            new YesNoDialog(mainView, getString("nm.x"));
            cd.show();
            if ( !cd.isYes() ) {
                //  dismiss disconnect; pick up online operation where it left off
                if ( session.prefs.autoFolderLoad ) {
                    mainView.listFolders();
                    startRequest(getString("mf.X"));
                }
                if ( session.prefs.autoload != 1 )
                        mainView.loadAutoloadMessages();
                return;
            }
            stopThread();
            terminateRequests();
        } else {
            if ( session.prefs.autoFolderLoad ) {
                mainView.listFolders();
                startRequest(getString("mf.X"));
            }
            if ( session.prefs.autoload != 1 )
                    mainView.loadAutoloadMessages();
        }
        mainView.folderView.savePreferences(session.prefs);
        session.disconnect(this);
        startRequest();
        state = ST_OFFCONNECTING;
        mainView.repaint();
    }
    /**
     * Online, it confirms if requests are running, saves preferences, disconnects and waits in
     * ST_OFEXITING; sessionUpdated then calls back with the applet offline. Offline with a cache
     * path, it saves the cache when autosave is set or the user agrees, first prompting for a
     * password in ST_OFPROMPT if none is known, and submitPassword calls back with true after
     * saving. Other states go straight to the final checks.
     */
    void exitApplet(boolean doNotPrompt) {
        switch ( state ) {
            case NetMail.ST_ONLINE: {
                if ( activeRequests.size() > 0 ) {
                    YesNoDialog cd =
                    new YesNoDialog(mainView, getString("nm.y"));
                    cd.show();
                    if ( !cd.isYes() ) return;
                    terminateRequests();
                }
                mainView.folderView.savePreferences(session.prefs);
                session.disconnect(this);
                startRequest();
                state = NetMail.ST_OFEXITING;
                mainView.repaint();
                return;
            }
            case NetMail.ST_OFFLINE: {
                if ( cachePath != null ) {
                    boolean saveOnOffPref = session.prefs.autosave;
                    if ( !saveOnOffPref ) {
                        YesNoDialog cdsave =
                        new YesNoDialog(mainView, getString("nm.L"));
                        cdsave.show();
                        saveOnOffPref = cdsave.isYes();
                    }
                    if ( saveOnOffPref ) {
                        if ( cachePassword == null ) {
                            state = NetMail.ST_OFPROMPT;
                            copyCredentials();
                            mainView.showPrompt(3,
                            getString("nm.j"));
                            mainView.repaint();
                            return;
                        }
                        runCacheOperation(NetMail.CO_SAVECACHE);
                        // After a successful cache save the unsent outbox no longer triggers the
                        // warning below; open compose windows still do.
                        doNotPrompt = true;
                    }
                }
                break;
            }
        }
        // Declining here leaves the applet in ST_OFFLINE instead of ending it.
        if ( ( session.outbox.msgs.size() > 0 && !doNotPrompt ) ||
        mainView.composeWindows.size() > 0 ) {
            YesNoDialog cd = new YesNoDialog(mainView, getString("nm.z"));
            cd.show();
            if ( !cd.isYes() ) {
                state = ST_OFFLINE;
                mainView.repaint();
                return;
            }
        }
        state = ST_END;
        mainView.closeAll();
        stopThread();
        // Clearing the static flag lets a later NetMail instance run init fully.
        initialized = false;
        if ( exitUrl != null ) try {
            URL url = new URL(getDocumentBase(), exitUrl);
            getAppletContext().showDocument(url);
        } catch (MalformedURLException e) {
            System.out.println(exitUrl + ":" + e);
        }
    }

    //*=======================  NetMail Contoller implementation ===================*
    public NetMail() {
    }
    /**
     * Returns the existing pending request if there is one, so several calls during one operation
     * share it. The loading and online states build a request to codeBase plus servletUrl plus
     * "?nsid=" and the session id; if that fails an error is shown and a request with no URL is
     * used. The remaining states build a request from the session. Every ST_ constant has a case
     * here.
     */
    public synchronized Request getRequest() {
        if ( pendingRequest != null ) return pendingRequest;
        switch ( state ) {
            case ST_LOADING:
            case ST_LOADING2:
            case ST_ONLINE:
            case ST_LOADING1: {
                try {
                    String suffix = "?nsid=" + session.getSessionId();
                    pendingRequest = new ServletRequest(this,
                    new URL(getCodeBase(), servletUrl + suffix));
                } catch (IOException e) {
                    System.out.println("NetMail.createRequest: " + e);
                    mainView.showError(getString("nm.b"));
                    pendingRequest = new ServletRequest(this);
                }
                break;
            }
            case ST_OFPROMPT:
            case ST_OFEXITING:
            case ST_OFFCONNECTING:
            case ST_OFFLINE:
            case ST_LOADCACHE:
            case ST_ONFAIL1:
            case ST_END:
            case ST_ONPROMPT1: {
                pendingRequest = new ServletRequest(this, session);
                break;
            }
        }
        return pendingRequest;
    }
    /**
     * Returns null when nothing is pending; otherwise the request is recorded in activeRequests
     * before it starts, so callbacks from a quick response find it there.
     */
    public synchronized Request startRequest() {
        if ( pendingRequest == null ) return null;
        ServletRequest req = pendingRequest;
        pendingRequest = null;
        activeRequests.addElement(req);
        req.start();
        return req;
    }
    /**
     * Attaches a progress dialog with this message and 20 steps only when no request is tracked
     * yet; otherwise it behaves like startRequest(). No byte counts exist yet, so stepping begins
     * once responseStarted sets bytesPerUnit.
     */
    public synchronized Request startRequest(String message) {
        if ( activeRequest != null || pendingRequest == null ) {
            return startRequest();
        }
        activeRequest = (ServletRequest)startRequest();
        if ( frame == null ) frame = mainView;
        progressDialog = new ProgressDialog(frame, this, message, 20, true);
        return (Request)activeRequest;
    }
    /**
     * A response over 15000 bytes with nothing tracked gets its own dialog and becomes the tracked
     * request; for example 30000 bytes gives 1500 bytes per step. For the already tracked request
     * only the step size is recalculated, with 1 as the floor: an estimate of 10 gives 10 / 20 =
     * 0, which is raised to 1. Other requests are ignored.
     */
    public synchronized void responseStarted(Request req, int estimatedBytes) {
        if ( estimatedBytes > 15000 && activeRequest == null ) {
            activeRequest = (ServletRequest)req;
            if ( frame == null ) frame = mainView;
            progressDialog =
            new ProgressDialog(frame,
            this,
            format("nm.e",
            new Integer(estimatedBytes)),
            20,
            true );
            bytesPerUnit = estimatedBytes / 20;
            bytesRead = 0;
        } else if ( activeRequest == req ) {
            bytesPerUnit = estimatedBytes / 20;
            if ( bytesPerUnit == 0 ) bytesPerUnit = 1;
            bytesRead = 0;
        }
    }
    /**
     * The tracked request's dialog is hidden and both fields are cleared here, and every finished
     * request leaves activeRequests. For why values 3 and 6 an error is shown and the session is
     * forced offline. For 5 the authUrl page opens in a new window when both a cache path and
     * authUrl exist, and the session is forced offline. Other values only do the bookkeeping.
     */
    public synchronized void responseFinished(Request req, int why) {
        if ( req == activeRequest ) {
            progressDialog.setVisible(false);
            // disposed on the event thread, outside this lock
            final ProgressDialog done = progressDialog;
            EventQueue.invokeLater(new Runnable() {
                public void run() { done.dispose(); }
            });
            progressDialog = null;
            activeRequest = null;
        }
        activeRequests.removeElement(req);
        switch ( why ) {
            case 3:
            case 6: {
                mainView.showError(
                getString(why==3 ? "nm.r" : "nm.G") );
                state = ST_OFFLINE;
                session.forceDisconnect();
                mainView.repaint();
                break;
            }
            case 5: {
                if ( hasCachePath() && authUrl != null ) try {
                    URL url = new URL(getDocumentBase(), authUrl);
                    getAppletContext().showDocument(url, "_blank");
                } catch (IOException e) {
                    mainView.appendLog(format("nm.B", authUrl));
                }
                mainView.showError(getString("nm.C"));
                state = ST_OFFLINE;
                session.forceDisconnect();
                mainView.repaint();
                break;
            }
        }
    }
    /**
     * Stops any earlier poll thread first so that only one runs.
     */
    void startInactivityThread() {
        stopThread();
        runThread = new Thread(this);
        runThread.start();
    }
    /**
     * In ST_LOADCACHE cancelling the password moves to ST_ONFAIL1; in either prompt state it
     * returns to ST_OFFLINE; any other state is kept and only the view repaints.
     */
    void cancelPending() {
        switch ( state ) {
            case NetMail.ST_LOADCACHE:
            state = ST_ONFAIL1;
            break;
            case NetMail.ST_ONPROMPT1:
            case NetMail.ST_OFPROMPT:
            state = ST_OFFLINE;
            break;
        }
        mainView.repaint();
    }
    /**
     * Adds the bytes and advances one step for each full bytesPerUnit, carrying the rest. With
     * 1500 per step, 1400 carried and 3200 new bytes, 4600 yields three steps and leaves 100.
     * Because the test is strictly greater, exactly 1500 waits for more bytes.
     */
    public synchronized void responseBytesRead(Request req, int bytes) {
        if ( req != activeRequest ) return;
        for ( bytesRead += bytes; bytesRead > bytesPerUnit;
        bytesRead -= bytesPerUnit ) {
            progressDialog.advanceProgress(1);
        }
    }
    /**
     * Redraws the folder rows and reselects the first selected row so the first match is shown.
     */
    public void foundMessages(Message[] messages) {

        mainView.filterDialog.setFindNext();
        mainView.appendLog(format("fn.D",
        new Object[] { new Integer(messages.length) }));

        mainView.folderView.refreshRows();
        mainView.folderView.selectRow(mainView.folderView.getFirstSelectedRow(), true);
        mainView.repaint();
    }
    /**
     * Passes the result to each compose window, so every element of composeWindows must be an
     * AddressWindow.
     */
    public void foundAddresses( AddressBook addresses,
    AddressList items,
    String partialMatch ) {

        for ( Enumeration e = mainView.composeWindows.elements();
        e.hasMoreElements(); ) {
            ((AddressWindow)e.nextElement())
                    .onSearchComplete(addresses, items, partialMatch);
        }
    }
    /**
     * Only a confirm dialog that exists and is showing is refreshed.
     */
    public void accountUpdated(Account account) {
        if ( mainView.confirmDialog != null
        && mainView.confirmDialog.isShowing() )
                mainView.confirmDialog.refresh();
    }
    /**
     * Logs a message chosen by op; op 2 on a folder with no account reports an error and returns
     * before the checks below. A folder with no account that is not deleted is reported and
     * deselected if displayed. For the displayed folder a changed UID is recorded, with an error
     * only when an earlier UID was known, so the first load from folderUid -1 is silent.
     */
    public void folderUpdated(Folder f, int op, int msgArg) {
        switch ( op ) {
            case 2: {
                if ( f.account == null ) {
                    mainView.showError(format("nm.M", f.getName()));
                    return;
                }
                mainView.appendLog(format("nm.O", f.getName()));
                break;
            }
            case 3: {
                mainView.appendLog(format("nm.N", new Integer(msgArg)));
                break;
            }
            case 4: {
                mainView.appendLog(format("nm.P", f.getName()));
                break;
            }
            case 5: {
                mainView.appendLog(format("nm.Q", f.getName()));
                break;
            }
            case 1: {
                mainView.appendLog(getString("nm.J"));
                break;
            }
        }
        if ( f.account == null && !f.isDeleted ) {
            mainView.showError(format("nm.D", f.getName()));
            if ( f == mainView.folderView.folder )
                    mainView.selectFolder(null);
        } else if ( f == mainView.folderView.folder ) {
            if ( f.UID != mainView.folderView.folderUid ) {
                if ( mainView.folderView.folderUid != -1 )
                        mainView.showError(format("nm.E", f.getName()));
                mainView.folderView.folderUid = f.UID;
            }
            mainView.folderView.refreshRows();
        }
    }
    /**
     * Problem codes 1 and 2 are reported only while loading, with the code appended to the
     * resource key. Code 2 also replaces the session with a new one that keeps the preferences,
     * clears the selection and drops the cache password. The switch then completes the transition
     * begun by init, connectAccount, disconnectWithPrompt or exitApplet.
     */
    public void sessionUpdated(Session s) {

        if ( s.problemCode == 1 ||
        s.problemCode == 2 ) {
            if ( state == NetMail.ST_LOADING || state == NetMail.ST_LOADING2 ) {
                mainView.showError(
                getString("nm.A" + s.problemCode) );
                if ( s.problemCode == 2 ) {
                    session = new Session();
                    session.prefs = s.prefs;
                    mainView.selectFolder(null);
                    cachePassword = null;
                    System.gc();
                }
            }
        }
        if ( s.problemCode == 3 )
                mainView.showError(getString("mf.N"));

        switch ( state ) {
            // Online, the preferences are applied, INBOX is selected and the poll thread starts;
            // offline, nothing is selected, and ensureInboxSelected then tries INBOX in both
            // cases.
            case NetMail.ST_LOADING: {
                if ( session.isConnected() ) {
                    mainView.applyPreferences();
                    mainView.selectFolder(session.primaryAccount.getFolder("INBOX"));
                    state = NetMail.ST_ONLINE;
                    startInactivityThread();
                } else {
                    state = NetMail.ST_OFFLINE;
                    mainView.selectFolder(null);
                }
                ensureInboxSelected();
                mainView.repaint();
                break;
            }
            case NetMail.ST_LOADING2: {
                ensureInboxSelected();
                mainView.repaint();
                state = session.isConnected() ? NetMail.ST_ONLINE :
                NetMail.ST_OFFLINE;
                startInactivityThread();
                break;
            }
            case NetMail.ST_OFFCONNECTING: {
                state = session.isConnected() ? NetMail.ST_ONLINE :
                NetMail.ST_OFFLINE;
                mainView.repaint();
                break;
            }
            // Moving to ST_OFFLINE first makes exitApplet take its offline path, where the cache
            // save and unsent-mail checks run before the applet ends.
            case NetMail.ST_OFEXITING: {
                state = NetMail.ST_OFFLINE;
                exitApplet(false);
                break;
            }
        }
    }
    /**
     * A null badAddresses means the send succeeded and the message leaves the outbox. Otherwise it
     * is put back in the outbox and a new compose window for it is shown with the rejected
     * addresses.
     */
    public void newMessageSent(NewMessage msg, String badAddresses) {

        if ( badAddresses == null ) {
            mainView.appendLog(format("nm.s", msg.subj));
            mainView.outboxWindow.removeMessage(msg);
        } else {
            mainView.outboxWindow.addMessage(msg);
            InfoDialog.showBadAddresses(
            new AddressWindow(mainView, msg),
            badAddresses );
        }
    }
    /**
     * An expunged message closes its read window and notifies compose windows by IMAP number; any
     * other change goes to each read window and redraws the folder rows.
     */
    public void messageUpdated(Message msg) {
        if ( msg.isExpunged() ) {
            mainView.closeReadWindowFor(msg.IMAPnumber());
            mainView.notifyComposeWindows(msg.IMAPnumber());
        } else {
            for ( Enumeration e = mainView.readWindows.elements();
            e.hasMoreElements(); ) {
                ((MessageEditor)e.nextElement()).messageUpdated(msg);
            }
            mainView.folderView.refreshRows();
        }
    }
    /**
     * Forwarded to each open read window; each editor decides whether the part concerns it.
     */
    public void messagePartUpdated(MessagePart part) {
        for ( Enumeration e = mainView.readWindows.elements();
        e.hasMoreElements(); ) {
            ((MessageEditor)e.nextElement()).messagePartUpdated(part);
        }
    }
    public void profileSaved(boolean ok) {
        if ( ok )
                mainView.appendLog(getString("mf.M"));
        else
                mainView.showError(getString("mf.N"));
    }

    /**
     * Only why values 1 and 2 show an error; value 1 names the source message's folder.
     */
    public void copyFailed(Message msg, Message srcMessage, int why) {
        switch ( why ) {
            case 1: {
                mainView.showError(
                format("nm.H", srcMessage.folder.getName()));
                break;
            }
            case 2: {
                mainView.showError(getString("nm.I"));
                break;
            }
        }
    }
    //*======================  NetMail implementation ===================*

    public void init() {

        // initialized is static, so the class lock makes a second instance on the page print a
        // notice and return instead of initializing again.
        synchronized (getClass()) {
            if ( initialized ) {
                System.out.println(getString("nm.a"));
                return;
            }

            initialized = true;
        }

        //  "local" parameter: the page is run without a host address
        if ( getParameter("local") != null )
                ServletRequest.local = true;

        // servletURL, exitURL and authURL may each be absent; a missing exitURL or authURL skips
        // the related navigation later.
        servletUrl = getParameter("servletURL");
        exitUrl = getParameter("exitURL");
        authUrl = getParameter("authURL");

        // set context path for all webmail URLs
        if ( getParameter("context") != null )
                Session.setContext( getParameter("context") );
        cachePath = getParameter("cachepath");
        // Resources load before the Session and main view are made, so strings, locale and formats
        // are in place when they are built.
        loadResources(ServletRequest.local);
        session = new Session();
        if ( getParameter("sessionId") != null ) {
            session.sessionId = getParameter("sessionId");
        }
        mainView = new MessageFolderFrame(this);
        // A readable, writable cache file leads to ST_LOADCACHE and a password prompt that
        // submitPassword or cancelPending answers; otherwise the session loads from the servlet in
        // ST_LOADING.
        if ( cachePath != null && runCacheOperation(CO_LOADCACHE) ) {
            state = ST_LOADCACHE;
            mainView.showPrompt(1,
            getString("nm.f"));
        } else {
            state = ST_LOADING;
            session.init(this);
            startRequest();
        }
    }
    /**
     * resourcesURL is resolved against the code base. In local mode read permission is requested
     * first, and a refusal returns without loading, leaving strings null so getString returns "".
     * On success the bundle fills the static strings, locale, color and status names, applet name,
     * date formats and cached flag, then the other classes load their own strings. A read failure
     * clears the bundle and is logged.
     */
    void loadResources(boolean local) {
        String resourcesUrlString = getParameter("resourcesURL");

        try {
            URL resourcesUri = new URL(getCodeBase(), resourcesUrlString);
            if (local) {
                try {
                    SecurityCall test = AppletSecurityCalls.askPermission(AppletSecurityCalls.READ_RESOURCE);
                    if (AppletSecurityCalls.VENDOR_NONE != test.getVendor()) {
                        try {
                            test.getMethod().invoke(null, test.getArgs());
                        } catch (Exception e) {
                            if (AppletSecurityCalls.isForbiddenTargetException(e)) {
                                throw new SecurityException(e.toString());
                            }
                            throw (e);
                        }
                    }
                } catch (SecurityException e) {
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            resourceBundle = new PropertyResourceBundle(resourcesUri.openStream());
            loadStrings();

            locale = new Locale( getString("lang"),
            getString("country"),
            getString("variant") );

            for ( int i = 0; i < colorNames.length; i++ )
                    colorNames[i] = getString("c" + i);
            for ( int i = 0; i < statusNames.length; i++ )
                    statusNames[i] = getString("s" + i);
            appletName = getString("nm");
            thisYearDateFormat = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.SHORT, locale);
            // The resource patterns replace the locale patterns only when the factory returned a
            // SimpleDateFormat; otherwise the medium-date, short-time locale format is kept.
            if ( thisYearDateFormat instanceof SimpleDateFormat )
                    ((SimpleDateFormat)thisYearDateFormat).applyPattern(
                    getString("nm.thisYearPattern"));
            otherYearDateFormat = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.SHORT, locale);
            if ( otherYearDateFormat instanceof SimpleDateFormat )
                    ((SimpleDateFormat)otherYearDateFormat).applyPattern(
                    getString("nm.notThisYearPattern"));
            cachedFlag = getString("cachedflag");
            // These static loaders run after loadStrings so they can read text through getString.
            FolderView.loadLabels();
            ResourceLoader.load();
            FilterDialog.loadOptions();
            AddressWindow.loadStrings();
            PersonalAddressBook.setName(getString("nm.F"));
        } catch (IOException resourcesUrlEx) {
            resourceBundle = null;
            System.out.println( "Cannot read resources URL: " +
            resourcesUrlEx );
        }
    }
    /**
     * A non-positive style becomes Font.PLAIN and a non-positive size becomes 12, so preferences
     * of 0 and 0 give 12-point plain fonts.
     */
    void updateFonts() {
        int fontStyle = session.prefs.textStyle;
        int fontSize = session.prefs.textSize;
        if ( fontStyle <= 0 )
                fontStyle = Font.PLAIN;
        if ( fontSize <= 0 )
                fontSize = 12;
        monoFont = new Font("Monospaced", fontStyle, fontSize);
        dialogFont = new Font("Dialog", fontStyle, fontSize);
    }
    /**
     * Stops the poll thread and drops the reference so startInactivityThread can create a new one.
     */
    void stopThread() {
        if ( runThread != null ) {
            runThread.stop();
            runThread = null;
        }
    }

    // Inactivity automatic poll thread.
    public void run() {

        // The interval is in minutes: 5 sleeps 5 * 1000 * 60 = 300000 ms between polls, and 0 ends
        // the thread at once. Each pass reopens the displayed folder, if it has been created, and
        // starts the request; the loop ends once the session is no longer connected.
        int ia = session.prefs.inactivityInterval;
        if ( ia == 0 ) return;
        try {
            while ( session.isConnected() ) {
                Thread.sleep(ia * 1000 * 60);
                Folder f = mainView.folderView.folder;
                if ( f != null && f.isCreated() ) {
                    f.open(this, session.prefs.initialHeaders);
                    startRequest();
                }
            }
        } catch (InterruptedException e) {
            System.out.println("inactivity thread interrupted");
        }
    }
    /**
     * A Message opens a read window. An attachment cached locally is served through a
     * LocalAttachment on the main view's local web server port; an uncached one is fetched from
     * the servlet with the session id, viewAttachment=yes and the part's reference arguments when
     * connected, and otherwise an info dialog explains it is unavailable. A file part opens its
     * absolute path as a file URL. A malformed URL is only logged.
     */
    void showPart(MessagePart part, Frame frame) {
        AppletContext context = getAppletContext();
        try {
            if ( part instanceof Message ) {
                mainView.openReadWindow((Message)part);
            } else if ( part instanceof OtherMessagePart ) {
                OtherMessagePart attachment = (OtherMessagePart)part;

                if ( attachment.isCached() ) {
                    LocalAttachment la = new LocalAttachment(mainView, attachment);
                    context.showDocument(
                            new URL( "http://127.0.0.1:" + mainView.getWebServerPort()
                            + la.getLocalPath() ),
                            "_blank"
                                       );
                } else if ( session.isConnected() ) {
                    String suffix1 =
                    "?nsid=" + session.getSessionId() +
                    "&viewAttachment=yes&" +
                    attachment.getRef().toArgString();
                    URL url = new URL(getCodeBase(), servletUrl + suffix1);
                    context.showDocument(url, "_blank");
                } else {
                    InfoDialog.showDialog(frame,
                    getString("nm.v"), frame);
                }
            } else if ( part instanceof FileMessagePart ) {
                FileMessagePart filePart = (FileMessagePart)part;
                context.showDocument(
                new URL("file:" + filePart.absPath), "_blank");
            }
        } catch (MalformedURLException e) {
            System.out.println("unable to show local URL:" + e);
        }
    }
    /**
     * Builds a one-line description from resource patterns; for a message, text between the first
     * '(' and the first ')' of the formatted sender replaces the whole address, so "x (Ann)" gives
     * "Ann". A positive intsize uses "nm.c0", otherwise "nm.c1" with sizeLines. Attachments pass
     * the filename and description lengths, 0 when null, along with the strings. Unknown part
     * types give "".
     */
    static String describePart(MessagePart part) {
        if ( part instanceof Message ) {
            Message msg = (Message)part;
            String address = msg.from.formattedList(true, false);
            int bra = address.indexOf('('),
            ket = address.indexOf(')');
            if ( bra != -1 && ket != -1 )
                    address = address.substring(bra + 1, ket);
            if ( msg.intsize > 0 ) {
                return format("nm.c0",
                new Object[] { address.trim(),
                new Integer(msg.intsize),
                msg.subj });
            } else {
                return format("nm.c1",
                new Object[] { address.trim(),
                new Integer(msg.sizeLines),
                msg.subj });
            }
        } else if ( part instanceof OtherMessagePart ) {
            OtherMessagePart other = (OtherMessagePart)part;
            return format("nm.d",
            new Object[] { part.getMIMEType().toLowerCase(),
            new Integer(other.size),
            other.encoding,
            new Integer(other.filename != null
                                ? other.filename.length() : 0),
                other.filename,
                    new Integer(other.desc != null
                                ? other.desc.length() : 0),
                other.desc });
        } else if ( part instanceof FileMessagePart ) {
            FileMessagePart other = (FileMessagePart)part;
            String mimeType = other.getMIMEType();
            // A file part without a MIME type falls back to the "nm.t" resource text.
            if ( mimeType == null )
                    mimeType = getString("nm.t");
            else
                    mimeType = mimeType.toLowerCase();
            return format("nm.u",
            new Object[] { mimeType, new Long(other.content.length), other.filename });
        }
        return "";
    }
    /**
     * The container must use a GridBagLayout, since its layout is cast to one; a null inset keeps
     * the default insets of a new GridBagConstraints.
     */
    static void addToGrid( Container gridBagContainer,
    Component gridBagComponent,
    Insets inset,
    int xPosition, int yPosition,
    int width, int height,
    int fill, int anchor,
    double weightx, double weighty ) {

        GridBagConstraints c =
        new GridBagConstraints();
        c.gridx = xPosition;
        c.gridy = yPosition;
        c.gridwidth = width;
        c.gridheight = height;
        c.fill = fill;
        c.anchor = anchor;
        c.weightx = weightx;
        c.weighty = weighty;
        if ( inset != null )
                c.insets = inset;
        ((GridBagLayout)gridBagContainer.getLayout()).
        setConstraints(gridBagComponent, c);
        gridBagContainer.add(gridBagComponent);
    }
}
