/*
 * Supplies a new fallback ApmConfig on each call, with its flag false and all five numeric
 * arguments zero.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import org.jetbrains.annotations.NotNull;

import appconfig.ApmConfig;

public final class DefaultUiStateProvider implements DefaultProvider<ApmConfig> {
    @NotNull
    @Override
    public ApmConfig provide() {
        return new ApmConfig(false, 0, 0, 0, 0, 0);
    }
}
