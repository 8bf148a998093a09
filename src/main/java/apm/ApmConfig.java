/*
 * Holds a shared singleton instance and two constants: a suffix string and an integer limit.
 */
package apm;

import org.jetbrains.annotations.NotNull;

public final class ApmConfig {
    @NotNull
    public static final ApmConfig INSTANCE = new ApmConfig();
    @NotNull
    public static final String APM_SUFFIX = "$apm_suffix";
    public static final int LIMIT = 49;
}
