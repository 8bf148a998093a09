/*
 * Collects the strings used for analytics event parameters as compile-time constants, which javac
 * copies into each class that reads them, so changing a value needs those classes rebuilt.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;

public final class EventParamKeys {
    @NotNull
    public static final String PAGE = "page";
    @NotNull
    public static final String ENTRANCE = "entrance";
    @NotNull
    public static final String SOURCE_PAGE = "source_page";
    @NotNull
    public static final String RECHARGE_TYPE = "recharge_type";
    @NotNull
    public static final String FAIL_REASON = "fail_reason";
    @NotNull
    public static final String FAIL_CODE = "fail_code";


    @NotNull
    public static final String PAGE_VIEW = "page_view";
    @NotNull
    public static final String PAGE_DURATION = "page_duration";
    @NotNull
    public static final String RESULT_TYPE = "result_type";
    @NotNull
    public static final String ORDER_ID = "order_id";
    @NotNull
    public static final String SUCCEED = "succeed";
    @NotNull
    public static final String FAILED = "failed";


    @NotNull
    public static final String LOGIN_TYPE = "login_type";
    /**
     * The constant name and its value differ: the abbreviated string is what is sent, so anything
     * matching stored events must use that string, not the name.
     */
    @NotNull
    public static final String CLICK_TYPE = "clk_type";
    @NotNull
    public static final String FUNCTION = "function";
    @NotNull
    public static final String DURATION = "duration";
}
