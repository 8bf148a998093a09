package token;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeToken {
    /**
     * A typed key: a subclass made with empty braces keeps T in its generic superclass, which
     * getType reads back.
     */
    public abstract static class Key<T> {
        public Type getType() {
            return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
    }
}
