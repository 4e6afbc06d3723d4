/*
 * Lets a browser hand chosen URLs to other code instead of displaying them.
 */
package sv.graph.browser;

public interface BrowserHook {
    boolean isHooked(String url);

    void hook(String url, URLBrowser browser);
}
