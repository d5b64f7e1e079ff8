/*
 * Stand-in for the web browser that hosts the applets (no applet viewer runs on a current JDK).
 * It loads an HTML page (http or file URL), creates the first <applet> of the page (its class from
 * the classpath) in a Frame, and is its AppletStub and AppletContext: <param> values, code and
 * document base, images, audio clips, showDocument (a page that holds an <applet> opens in a new
 * viewer frame; every call is printed as "showDocument: URL target" and recorded), showStatus.
 * init()/start() on opening, stop()/destroy() when the frame closes. The page's JavaScript window
 * (netscape.javascript.JSObject.getWindow) runs the page's <script> blocks in Rhino.
 *
 * java ... AppletViewer <pageUrl>
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class AppletViewer implements AppletStub, AppletContext {
    private static final List<String> shownDocuments = Collections.synchronizedList(new ArrayList<String>());
    private static final List<AppletViewer> viewers = Collections.synchronizedList(new ArrayList<AppletViewer>());
    private static boolean exitWhenAllClosed;
    private static Proxy proxy = Proxy.NO_PROXY; // the page can set the browser's proxy

    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)(?:</applet>|\\z)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SCRIPT = Pattern.compile("<script\\b[^>]*>(.*?)</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");

    private final URL documentBase;
    private final String page;
    private final Map<String, String> params;
    private final URL codeBase;
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
    private Applet applet;
    private Frame frame;
    private boolean active;
    private JSObject window;

    private AppletViewer(URL documentBase, String page) throws IOException {
        this.documentBase = documentBase;
        this.page = page;
        Matcher m = APPLET.matcher(page);
        if (!m.find())
            throw new IOException("no <applet> in " + documentBase);
        // the tag's attributes are parameters too; <param> tags come after them
        params = attributes(m.group(1));
        for (Matcher p = PARAM.matcher(m.group(2)); p.find();) {
            Map<String, String> a = attributes(p.group(1));
            if (a.containsKey("name"))
                params.put(a.get("name").toLowerCase(), a.get("value"));
        }
        String cb = params.get("codebase");
        if (cb == null)
            cb = ".";
        codeBase = new URL(documentBase, cb.endsWith("/") ? cb : cb + "/");
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> a = new HashMap<String, String>();
        for (Matcher m = ATTRIBUTE.matcher(tag); m.find();) {
            String v = m.group(2);
            if (v.startsWith("\"") || v.startsWith("'"))
                v = v.substring(1, v.length() - 1);
            v = v.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            a.put(m.group(1).toLowerCase(), v);
        }
        return a;
    }

    private static String fetch(URL url) throws IOException {
        InputStream in = proxy == Proxy.NO_PROXY ? url.openStream() : url.openConnection(proxy).getInputStream();
        try {
            // The page is always decoded as UTF-8; a browser would use the charset given by the
            // response or the page instead.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Opens the first <applet> of the page in a frame: init(), start(). */
    public static AppletViewer open(String pageUrl) {
        try {
            URL url = new URL(pageUrl);
            return open(url, fetch(url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static AppletViewer open(URL url, String page) throws IOException {
        AppletViewer viewer = new AppletViewer(url, page);
        viewer.start();
        return viewer;
    }

    private void start() {
        String code = params.get("code");
        if (code == null)
            code = params.get("object");
        if (code.endsWith(".class"))
            code = code.substring(0, code.length() - ".class".length());
        try {
            // The applet class comes from this JVM's classpath through Class.forName, not from
            // codeBase or an archive attribute as a browser's applet class loader would load it;
            // codeBase is only reported by getCodeBase.
            applet = (Applet) Class.forName(code.replace('/', '.')).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create applet " + code, e);
        }
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(size("width", 300), size("height", 200)));
        Matcher t = TITLE.matcher(page);
        frame = new Frame(t.find() ? t.group(1).trim() : code);
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        viewers.add(this);
        frame.setVisible(true);
        try {
            applet.init();
            active = true;
            applet.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        frame.validate();
    }

    private int size(String name, int dflt) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    public Applet getApplet() {
        return applet;
    }

    /** stop(), destroy() and the frame goes away. */
    public void close() {
        if (!viewers.remove(this))
            return;
        active = false;
        try {
            applet.stop();
            applet.destroy();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        frame.dispose();
        if (exitWhenAllClosed && viewers.isEmpty())
            System.exit(0);
    }

    /** Every URL passed to showDocument, oldest first. */
    public static List<String> getShownDocuments() {
        return shownDocuments;
    }

    /** The viewers that are open, oldest first. */
    public static List<AppletViewer> getViewers() {
        return viewers;
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        frame.pack();
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        synchronized (viewers) {
            for (AppletViewer v : viewers) {
                if (name.equalsIgnoreCase(v.params.get("name")))
                    return v.applet;
            }
        }
        return null;
    }

    public Enumeration<Applet> getApplets() {
        List<Applet> applets = new ArrayList<Applet>();
        synchronized (viewers) {
            for (AppletViewer v : viewers)
                applets.add(v.applet);
        }
        return Collections.enumeration(applets);
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    /** A page that holds an <applet> opens in a new viewer frame; anything else is only printed. */
    public void showDocument(URL url, String target) {
        // The target is ignored: even "_self" opens a second frame and leaves this one open, where
        // a browser would replace the page. A page that cannot be fetched is recorded and then
        // dropped without any message.
        System.out.println("showDocument: " + url + " " + target);
        shownDocuments.add(url.toString());
        String doc;
        try {
            doc = fetch(url);
        } catch (IOException e) {
            return;
        }
        if (APPLET.matcher(doc).find()) {
            try {
                open(url, doc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }

    // the page's JavaScript window, for netscape.javascript.JSObject.getWindow(applet)

    private static final ContextFactory JS = new ContextFactory() {
        protected void onContextCreated(Context cx) {
            super.onContextCreated(cx);
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setInterpretedMode(true);
            cx.getWrapFactory().setJavaPrimitiveWrap(false);
        }
    };

    /**
     * In this window, document.write and alert only print to standard output. window.open returns
     * a plain object whose focus and close do nothing, and document.cookie starts empty with no
     * link to any cookie store. A browser would change the page, show a dialog, open a real window
     * and expose the page's cookies.
     */
    private static final String BROWSER = "var window = this, self = this, top = this, parent = this, frames = [this];\n"
        + "Object.defineProperty(this, 'location', { get: function() { return String(__browser.location()); },"
        + " set: function(url) { __browser.go(String(url), '_self'); } });\n"
        + "function open(url, name, features) { __browser.go(String(url), name == null ? '_blank' : String(name));"
        + " return { location: String(url), focus: function() {}, close: function() {} }; }\n"
        + "function alert(message) { __browser.alert(String(message)); }\n"
        + "function close() { __browser.close(); }\n"
        + "var document = { URL: String(__browser.location()), title: String(__browser.title()), cookie: '',"
        + " write: function(s) { __browser.write(String(s)); }, writeln: function(s) { __browser.write(String(s) + '\\n'); } };\n";

    /** What the page's script calls in the browser. */
    public class Host {
        public String location() {
            return documentBase.toString();
        }

        public String title() {
            Matcher t = TITLE.matcher(page);
            return t.find() ? t.group(1).trim() : "";
        }

        public void go(String url, String target) throws IOException {
            showDocument(new URL(documentBase, url), target);
        }

        public void alert(String message) {
            System.out.println("alert: " + message);
        }

        public void write(String s) {
            System.out.print(s);
        }

        /** window.close(): the viewer's frame closes (stop(), destroy()). */
        public void close() {
            java.awt.EventQueue.invokeLater(AppletViewer.this::close);
        }

        /** The browser's page fetches go through the HTTP proxy host:port from now on; null: direct. */
        public void setProxy(String host, int port) {
            proxy = host == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        }
    }

    /** The page's window: the page's <script> blocks run in it on first use. */
    public synchronized JSObject getWindow() {
        // The page's scripts run only when the applet first asks for the window, not when the page
        // loads as in a browser; a script that fails is printed and the next one still runs.
        if (window == null) {
            Context cx = JS.enterContext();
            try {
                ScriptableObject global = cx.initStandardObjects();
                ScriptableObject.putProperty(global, "__browser", Context.javaToJS(new Host(), global));
                cx.evaluateString(global, BROWSER, "browser", 1, null);
                for (Matcher m = SCRIPT.matcher(page); m.find();) {
                    try {
                        cx.evaluateString(global, m.group(1), documentBase.toString(), 1, null);
                    } catch (RhinoException e) {
                        System.out.println("script error: " + e.getMessage());
                    }
                }
                window = new ScriptObject(global);
            } finally {
                Context.exit();
            }
        }
        return window;
    }

    /** A JavaScript object of the page as the applet sees it. */
    static class ScriptObject extends JSObject {
        private final Scriptable object;
        private final Scriptable scope;

        ScriptObject(Scriptable object) {
            this.object = object;
            scope = ScriptableObject.getTopLevelScope(object);
        }

        private static Object toJava(Object o) {
            if (o instanceof Wrapper)
                o = ((Wrapper) o).unwrap();
            if (o == null || o instanceof Undefined || o == Scriptable.NOT_FOUND)
                return null;
            if (o instanceof CharSequence)
                return o.toString();
            if (o instanceof Number)
                return ((Number) o).doubleValue();
            if (o instanceof Scriptable)
                return new ScriptObject((Scriptable) o);
            return o;
        }

        private interface Action {
            Object run(Context cx);
        }

        private Object run(Action a) throws JSException {
            synchronized (scope) {
                Context cx = JS.enterContext();
                try {
                    return toJava(a.run(cx));
                } catch (RhinoException e) {
                    throw new JSException(e.getMessage());
                } finally {
                    Context.exit();
                }
            }
        }

        public Object call(final String methodName, final Object[] args) throws JSException {
            return run(cx -> {
                Object f = ScriptableObject.getProperty(object, methodName);
                if (!(f instanceof Function))
                    throw new JSException(methodName + " is not a function");
                Object[] jsArgs = new Object[args == null ? 0 : args.length];
                for (int i = 0; i < jsArgs.length; i++)
                    jsArgs[i] = Context.javaToJS(args[i], scope);
                return ((Function) f).call(cx, scope, object, jsArgs);
            });
        }

        public Object eval(final String s) throws JSException {
            return run(cx -> cx.evaluateString(object, s, "eval", 1, null));
        }

        public Object getMember(final String name) throws JSException {
            return run(cx -> ScriptableObject.getProperty(object, name));
        }

        public void setMember(final String name, final Object value) throws JSException {
            run(cx -> {
                ScriptableObject.putProperty(object, name, Context.javaToJS(value, scope));
                return null;
            });
        }

        public void removeMember(final String name) throws JSException {
            run(cx -> ScriptableObject.deleteProperty(object, name));
        }

        public Object getSlot(final int index) throws JSException {
            return run(cx -> ScriptableObject.getProperty(object, index));
        }

        public void setSlot(final int index, final Object value) throws JSException {
            run(cx -> {
                ScriptableObject.putProperty(object, index, Context.javaToJS(value, scope));
                return null;
            });
        }

        public String toString() {
            return String.valueOf(run(cx -> Context.toString(object)));
        }

        public boolean equals(Object o) {
            return o instanceof ScriptObject && ((ScriptObject) o).object == object;
        }

        public int hashCode() {
            return object.hashCode();
        }
    }

    public static void main(String[] args) {
        exitWhenAllClosed = true;
        // -Dbrowser.java.version=1.1.8 -Dbrowser.java.vendor=Microsoft: the VM that the applets see
        for (String p : new String[] {"java.version", "java.vendor"})
            if (System.getProperty("browser." + p) != null)
                System.setProperty(p, System.getProperty("browser." + p));
        open(args[0]);
    }
}
