/*
 * Stand-in for the Java Plug-in's sun.plugin.net.proxy.PluginProxyManager. The local proxy
 * calls reset() so that the plug-in drops its cached proxy settings; the stand-in browser
 * caches none, so it does nothing.
 */
package sun.plugin.net.proxy;

public class PluginProxyManager {
    public static void reset() {
    }
}
