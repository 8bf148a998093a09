/*
 * Names the page-open result event and two page duration metrics, kept both as interface constants
 * and as identical fields of the nested PageOpenConstants class that CONSTANTS points to.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface PageOpenEventNames {

    @NotNull
    String RD_PAGE_OPEN_RESULT = "rd_page_open_result";

    @NotNull
    String TTI_DURATION = "tti_duration";

    @NotNull
    String LCP_DURATION = "lcp_duration";

    @NotNull
    PageOpenEventNames.PageOpenConstants CONSTANTS = PageOpenConstants.INSTANCE;

    final class PageOpenConstants {
        @NotNull
        public static final String RD_PAGE_OPEN_RESULT = "rd_page_open_result";

        @NotNull
        public static final String TTI_DURATION = "tti_duration";

        @NotNull
        public static final String LCP_DURATION = "lcp_duration";

        public static final PageOpenConstants INSTANCE = new PageOpenConstants();
    }
}
