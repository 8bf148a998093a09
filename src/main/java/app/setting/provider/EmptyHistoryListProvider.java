/*
 * Supplies an empty, read-only BannerBean list as the default value, taken from Kotlin's
 * emptyList.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import banner.model.BannerBean;

public final class EmptyHistoryListProvider implements DefaultProvider<List<? extends BannerBean>> {
    @NotNull
    @Override
    public List<BannerBean> provide() {
        return kotlin.collections.CollectionsKt.emptyList();
    }
}
