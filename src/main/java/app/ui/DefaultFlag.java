/*
 * Default FlagProvider registered through ServiceBinding2; isEnabled always reports the final
 * field, which is true.
 */
package app.ui;

import service.ServiceBinding2;

/**
 * 默认实现, 返回true
 */
@ServiceBinding2(FlagProvider.class)
public final class DefaultFlag implements FlagProvider {
    public final boolean enabled = true;

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
