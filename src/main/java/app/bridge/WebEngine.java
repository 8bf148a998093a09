/*
 * Three web engine kinds; getAll returns a new array of all three.
 */
package app.bridge;

public enum WebEngine {
    KAMA,

    WEBKIT,

    RN_KIT;

    public static final WebEngine[] getAll() {
        return new WebEngine[] { WebEngine.KAMA, WebEngine.WEBKIT, WebEngine.RN_KIT };
    }
}
