/*
 * Two resource modes; getAll builds a fresh array of both per call.
 */
package app.bridge;

public enum ResourceMode {
    ASSETS,

    OFFLINE;

    public static final ResourceMode[] getAll() {
        return new ResourceMode[] { ASSETS, OFFLINE };
    }
}
