/*
 * Stand-in for the browser's netscape.javascript.JSObject (the LiveConnect window object),
 * which the JDK no longer has. The stand-in browser (AppletViewer) answers getWindow(applet).
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
    public abstract Object call(String methodName, Object[] args) throws JSException;
    public abstract Object eval(String s) throws JSException;
    public abstract Object getMember(String name) throws JSException;
    public abstract void setMember(String name, Object value) throws JSException;
    public abstract void removeMember(String name) throws JSException;
    public abstract Object getSlot(int index) throws JSException;
    public abstract void setSlot(int index, Object value) throws JSException;

    /** The window of the applet's page, as the applet's host (the stand-in browser) answers it. */
    public static JSObject getWindow(Applet applet) throws JSException {
        try {
            Object browser = applet.getAppletContext();
            return (JSObject) browser.getClass().getMethod("getWindow").invoke(browser);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new JSException("no browser window: " + e.getCause());
        } catch (Exception e) {
            throw new JSException("no browser window: " + e);
        }
    }
}
