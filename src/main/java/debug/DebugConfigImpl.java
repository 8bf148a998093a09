/*
 * Implements DebugConfig by forwarding each of its methods to the matching static helper in
 * DebugConfig.Defaults and passing itself as the receiver. All behavior therefore lives in those
 * helpers, and this class keeps no state of its own. The ServiceBinding annotation ties the class
 * to the DebugConfig interface.
 */
package debug;

import android.content.Context;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

import service.ServiceBinding;

@ServiceBinding(DebugConfig.class)
public final class DebugConfigImpl implements DebugConfig {
    @Override
    @NotNull
    public Pair<Boolean, String> getDebugStatus() {
        // Hands back the pair from Defaults, a Boolean with a String, without looking inside it.
        return DebugConfig.Defaults.getDebugStatus(this);
    }

    @Override
    public boolean isDebugEnabled() {
        return DebugConfig.Defaults.isDebugEnabled(this);
    }

    @Override
    public boolean isLogEnabled() {
        return DebugConfig.Defaults.isLogEnabled(this);
    }

    @Override
    public boolean isMockEnabled() {
        return DebugConfig.Defaults.isMockEnabled(this);
    }

    @Override
    public boolean isBetaEnabled() {
        return DebugConfig.Defaults.isBetaEnabled(this);
    }

    @Override
    public boolean isDevMode() {
        return DebugConfig.Defaults.isDevMode(this);
    }

    @Override
    public int getEnvType() {
        return DebugConfig.Defaults.getEnvType(this);
    }

    @Override
    public int getServerIndex() {
        return DebugConfig.Defaults.getServerIndex(this);
    }

    /**
     * Unlike the other forwarding methods, this one also passes on an argument, the caller's
     * Context, unchanged.
     */
    @Override
    public void openDebugPage(@NotNull Context context) {
        DebugConfig.Defaults.openDebugPage(this, context);
    }

    @Override
    @NotNull
    public DebugOptions getDebugOptions() {
        return DebugConfig.Defaults.getDebugOptions(this);
    }

    @Override
    @NotNull
    public StringProvider getStringProvider() {
        return DebugConfig.Defaults.getStringProvider(this);
    }

    @Override
    @NotNull
    public String getDeviceInfo() {
        return DebugConfig.Defaults.getDeviceInfo(this);
    }

    @Override
    public boolean isTestEnv() {
        return DebugConfig.Defaults.isTestEnv(this);
    }
}
