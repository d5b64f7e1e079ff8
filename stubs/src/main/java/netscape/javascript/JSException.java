/*
 * Stand-in for the browser's netscape.javascript.JSException: a JavaScript call failed.
 */
package netscape.javascript;

public class JSException extends RuntimeException {
    public JSException() {
    }

    public JSException(String s) {
        super(s);
    }
}
