/*
 * Contract for fetching a cached object for a nullable url, returned as the requested reflective
 * Type.
 */
package request.core;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

public interface ObjectCache {
    <T> T getObject(@Nullable String url, @NotNull Type type);
}
