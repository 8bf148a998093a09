/*
 * Sink for string key-value data: a user id under an id, plus tags, properties and values, all
 * non-null.
 */
package app.bridge;

import org.jetbrains.annotations.NotNull;

public interface LogSink {

    void setUserId(@NotNull String id, @NotNull String userId);

    void setTag(@NotNull String key, @NotNull String value);

    void setProperty(@NotNull String key, @NotNull String value);

    void setValue(@NotNull String key, @NotNull String value);
}
