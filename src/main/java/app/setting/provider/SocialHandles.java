/*
 * Holds fixed @-prefixed handle strings as public constants, and several names share one value, so
 * changing one does not change its twin.
 */
package app.setting.provider;

import org.jetbrains.annotations.NotNull;

public final class SocialHandles {

    @NotNull
    public static final String officialHandle = "@sample_app";

    /**
     * Same value as officialHandle.
     */
    @NotNull
    public static final String appHandle = "@sample_app";

    @NotNull
    public static final String officialAccount = "@sample_app_main";

    @NotNull
    public static final String teamHandle = "@sample_app_team";

    /**
     * Same value as officialAccount.
     */
    @NotNull
    public static final String officialAccountAlt = "@sample_app_main";

    @NotNull
    public static final String teamMention = "@sample_team";
}
