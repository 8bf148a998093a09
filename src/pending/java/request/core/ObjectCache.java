package request.core;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import vo.l_2;

/**
 * The caller picks the result type T; the url may be null.
 */
public interface ObjectCache {
    <T> T getObject(@l_2 String url, @NotNull Type type);
}
