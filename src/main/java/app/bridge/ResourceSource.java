/*
 * Three resource sources; getAll returns a new array in declaration order on each call, so callers
 * may change it freely.
 */
package app.bridge;

public enum ResourceSource {
    H5,

    RN,

    RESOURCE;

    public static final ResourceSource[] getAll() {
        return new ResourceSource[] {
                ResourceSource.H5,
                ResourceSource.RN,
                ResourceSource.RESOURCE
        };
    }
}
