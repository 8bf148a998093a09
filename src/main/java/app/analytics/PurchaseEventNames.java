/*
 * Names the purchase tech event plus three duration events, in interface constants mirrored by the
 * nested PurchaseConstants class behind CONSTANTS. The three duration strings are identical to
 * those in LaunchEventNames, so events from either source share a name.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface PurchaseEventNames {

    @NotNull
    String TECH_PURCHASE = "tech_purchase";

    @NotNull
    String APPLICATION_INIT_DURATION = "application_init_duration";

    @NotNull
    String HOME_SHOW_DURATION = "home_show_duration";

    @NotNull
    String FIRST_TAB_SHOW_DURATION = "first_tab_show_duration";

    @NotNull
    PurchaseEventNames.PurchaseConstants CONSTANTS = PurchaseConstants.INSTANCE;

    final class PurchaseConstants {
        @NotNull
        public static final String TECH_PURCHASE = "tech_purchase";

        @NotNull
        public static final String APPLICATION_INIT_DURATION = "application_init_duration";

        @NotNull
        public static final String HOME_SHOW_DURATION = "home_show_duration";

        @NotNull
        public static final String FIRST_TAB_SHOW_DURATION = "first_tab_show_duration";

        public static final PurchaseConstants INSTANCE = new PurchaseConstants();
    }
}
