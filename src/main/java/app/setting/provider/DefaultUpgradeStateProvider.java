/*
 * Supplies a new fallback LoogConfig on each call, built with its single boolean argument set to
 * false.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import org.jetbrains.annotations.NotNull;

import appconfig.LoogConfig;

public final class DefaultUpgradeStateProvider implements DefaultProvider<LoogConfig> {
    @NotNull
    @Override
    public LoogConfig provide() {
        return new LoogConfig(false);
    }
}
