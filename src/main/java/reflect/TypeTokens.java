/*
 * Holds one shared TypeToken.Key for AbstractSupportChecker. The empty anonymous subclass keeps
 * the generic argument in its superclass signature, where erasure would otherwise drop it.
 */
package reflect;

import org.jetbrains.annotations.NotNull;

import token.TypeToken;

public final class TypeTokens {
    @NotNull
    public static final TypeToken.Key<AbstractSupportChecker> typeToken = new TypeToken.Key<AbstractSupportChecker>() {
    };

    @NotNull
    public static final TypeToken.Key<AbstractSupportChecker> getTypeToken() {
        return typeToken;
    }
}
