package tags;

import tagbase.TagContainer;

/**
 * Marker interface extending TagContainer.NestedTag; it declares nothing further.
 */
public interface NestedTagL extends TagContainer.NestedTag {
}
