/*
 * Supplies the same empty, read-only string list default as EmptyStringListProvider, also through
 * Kotlin's emptyList.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class EmptyStringListProvider2 implements DefaultProvider<List<? extends String>> {
    @NotNull
    @Override
    public List<String> provide() {
        return kotlin.collections.CollectionsKt.emptyList();
    }
}
