/*
 * Supplies a one-element, read-only string list as the default, holding the single entry
 * mutil.OnlineDialog.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class OnlineDialogListProvider implements DefaultProvider<List<? extends String>> {
    @NotNull
    @Override
    public List<String> provide() {
        return kotlin.collections.CollectionsKt.listOf("mutil.OnlineDialog");
    }
}
