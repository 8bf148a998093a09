package identity;

/**
 * Implementers expose a single long identifier through getId.
 */
public interface Identifiable {
    /**
     * 唯一标识
     *
     * @return ID
     */
    long getId();
}
