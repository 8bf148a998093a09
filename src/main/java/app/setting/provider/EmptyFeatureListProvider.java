/*
 * Supplies an empty list of GenerationEntry as the default value.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import settingbean.GenerationEntry;

public final class EmptyFeatureListProvider implements DefaultProvider<List<? extends GenerationEntry>> {
    @NotNull
    @Override
    public List<GenerationEntry> provide() {
        // Unlike the emptyList providers, this returns a new mutable ArrayList on each call, so
        // callers may add to it.
        return new ArrayList<>();
    }
}
