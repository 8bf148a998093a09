/*
 * Supplies a fallback DiscordConfig built from false and null, with a new instance made on each
 * provide call.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import org.jetbrains.annotations.NotNull;

import appconfig.DiscordConfig;

public final class DefaultDialogStateProvider implements DefaultProvider<DiscordConfig> {
    @NotNull
    @Override
    public DiscordConfig provide() {
        return new DiscordConfig(false, null);
    }
}
