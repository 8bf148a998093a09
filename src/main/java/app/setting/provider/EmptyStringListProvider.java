/*
 * Supplies an empty, read-only list of strings as the default value, taken from Kotlin's
 * emptyList.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class EmptyStringListProvider implements DefaultProvider<List<? extends String>> {
    @NotNull
    @Override
    public List<String> provide() {
        return kotlin.collections.CollectionsKt.emptyList();
    }
}
