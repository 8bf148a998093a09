package tagbase;

/**
 * The base tag contract that the marker interfaces in tags extend; it declares no members.
 */
public interface BaseTag {
}
