/*
 * Supplies a non-null KamaManager for any given package name.
 */
package app.bridge;

import org.jetbrains.annotations.NotNull;

public interface BridgeFactory {
    @NotNull
    KamaManager getBridge(@NotNull String packageName);
}
