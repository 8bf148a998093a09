/*
 * Supplies an empty list of TemplateCategory as the default value.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import template.TemplateCategory;

public final class EmptyAssetListProvider implements DefaultProvider<List<? extends TemplateCategory>> {
    @NotNull
    @Override
    public List<TemplateCategory> provide() {
        // Kotlin's emptyList returns a read-only list, so callers cannot add to this default.
        return kotlin.collections.CollectionsKt.emptyList();
    }
}
