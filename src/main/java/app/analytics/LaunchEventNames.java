/*
 * Defines event-name strings for app launch timing, once as interface constants and again as
 * fields of the nested LaunchConstants class reached through CONSTANTS. Three duration names
 * reappear with the same strings in PurchaseEventNames, so renaming one copy without the other
 * splits events that now share a name.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface LaunchEventNames {

    @NotNull
    String RD_APP_LAUNCH = "rd_app_launch";

    @NotNull
    String APPLICATION_INIT_DURATION = "application_init_duration";

    @NotNull
    String HOME_SHOW_DURATION = "home_show_duration";

    @NotNull
    String FIRST_TAB_SHOW_DURATION = "first_tab_show_duration";

    @NotNull
    String FIRST_LAUNCH = "first_launch";

    @NotNull
    LaunchEventNames.LaunchConstants CONSTANTS = LaunchConstants.INSTANCE;

    final class LaunchConstants  {
        @NotNull
        public static final String RD_APP_LAUNCH = "rd_app_launch";

        @NotNull
        public static final String APPLICATION_INIT_DURATION = "application_init_duration";

        @NotNull
        public static final String HOME_SHOW_DURATION = "home_show_duration";

        @NotNull
        public static final String FIRST_TAB_SHOW_DURATION = "first_tab_show_duration";

        @NotNull
        public static final String FIRST_LAUNCH = "first_launch";

        public static final LaunchConstants INSTANCE = new LaunchConstants();
    }
}
