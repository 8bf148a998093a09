package tagbase;

/**
 * Holds the nested tag contract that the marker interfaces in tags extend.
 */
public interface TagContainer {

    /**
     * A tag nested in a container; it declares no members.
     */
    interface NestedTag {
    }
}
