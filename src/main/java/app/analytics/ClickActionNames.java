/*
 * Holds the click-action strings sent with analytics events in two copies: as interface constants
 * and as static fields of a nested final class whose one instance is exposed through CONSTANTS.
 * Both copies hold identical values, so a change to one must be repeated in the other.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface ClickActionNames {

    @NotNull
    String COMMENT = "comment";
    @NotNull
    String REGENERATE = "regenerate";
    @NotNull
    String SAVE = "save";
    @NotNull
    String UGC_TAB = "ugc_tab";
    @NotNull
    String ME_TAB = "me_tab";
    @NotNull
    String PUSH = "push";
    @NotNull
    String LIKE = "like";

    @NotNull
    ClickActionNames.ClickActionConstants CONSTANTS = ClickActionConstants.INSTANCE;

    final class ClickActionConstants {
        @NotNull
        public static final String COMMENT = "comment";

        @NotNull
        public static final String REGENERATE = "regenerate";

        @NotNull
        public static final String SAVE = "save";

        @NotNull
        public static final String UGC_TAB = "ugc_tab";

        @NotNull
        public static final String ME_TAB = "me_tab";

        @NotNull
        public static final String PUSH = "push";

        @NotNull
        public static final String LIKE = "like";

        public static final ClickActionConstants INSTANCE = new ClickActionConstants();
    }
}
