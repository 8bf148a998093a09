package tags;

import tagbase.BaseTag;

/**
 * Marker extending BaseTag, serving only as a distinct tag type, no members.
 */
public interface BaseTagG extends BaseTag {
}
