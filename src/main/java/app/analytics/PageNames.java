/*
 * Lists the page-name strings reported with analytics events. Each value appears twice, as an
 * interface constant and as a static field of the nested PageNameConstants class, whose single
 * instance is published as CONSTANTS. Both lists hold the same 22 entries in the same order and
 * must stay in step when a page is added or renamed.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface PageNames {

    @NotNull
    String VIDEO_DETAIL_PAGE = "video_detail_page";

    @NotNull
    String HOME_FEED_PAGE = "home_feed_page";

    @NotNull
    String VIDEO_CREATE_PAGE = "video_create_page";

    @NotNull
    String VIDEO_TASK_PAGE = "video_task_page";

    @NotNull
    String VIDEO_PREVIEW_PAGE = "video_preview_page";

    @NotNull
    String LOGIN_PAGE = "login_page";

    @NotNull
    String SUBSCRIPTION_PAGE = "subscription_page";

    /**
     * LAUNCH and PUSH are the only values here without the _page suffix.
     */
    @NotNull
    String LAUNCH = "launch";


    /**
     * The string equals ClickActionNames.PUSH, so a handler that switches on the value alone
     * cannot tell the two apart.
     */
    @NotNull
    String PUSH = "push";

    @NotNull
    String VIDEO_HOME_PAGE = "video_home_page";

    @NotNull
    String DISCOVER_PAGE = "discover_page";

    @NotNull
    String ASSETS_PAGE = "assets_page";

    @NotNull
    String FOLDER_PAGE = "folder_page";

    @NotNull
    String ME_PAGE = "me_page";

    @NotNull
    String CREDITS_PAGE = "credits_page";

    @NotNull
    String SETTING_PAGE = "setting_page";

    @NotNull
    String EDIT_IMAGE_PAGE = "edit_image_page";

    @NotNull
    String PREVIEW_IMAGE_PAGE = "preview_image_page";

    @NotNull
    String IMAGE_CREATE_PAGE = "image_create_page";

    @NotNull
    String AGENT_TEMPLATE_CREATE_PAGE = "agent_template_create_page";

    @NotNull
    String CHARACTER_DETECTION_PAGE = "character_detection_page";

    @NotNull
    String SEARCH_PAGE = "search_page";

    /**
     * CONSTANTS lets callers reach the same values through an object reference; as an interface
     * field it is implicitly public static final and is set once when the interface is
     * initialized.
     */
    @NotNull
    PageNames.PageNameConstants CONSTANTS = PageNameConstants.INSTANCE;

    /**
     * The class has only the implicit public constructor, so other code can create more instances,
     * but every field is static and each instance reads the same values.
     */
    final class PageNameConstants {
        @NotNull
        public static final String VIDEO_DETAIL_PAGE = "video_detail_page";

        @NotNull
        public static final String HOME_FEED_PAGE = "home_feed_page";

        @NotNull
        public static final String VIDEO_CREATE_PAGE = "video_create_page";

        @NotNull
        public static final String VIDEO_TASK_PAGE = "video_task_page";

        @NotNull
        public static final String VIDEO_PREVIEW_PAGE = "video_preview_page";

        @NotNull
        public static final String LOGIN_PAGE = "login_page";

        @NotNull
        public static final String SUBSCRIPTION_PAGE = "subscription_page";

        @NotNull
        public static final String LAUNCH = "launch";

        @NotNull
        public static final String PUSH = "push";

        @NotNull
        public static final String VIDEO_HOME_PAGE = "video_home_page";

        @NotNull
        public static final String DISCOVER_PAGE = "discover_page";

        @NotNull
        public static final String ASSETS_PAGE = "assets_page";

        @NotNull
        public static final String FOLDER_PAGE = "folder_page";

        @NotNull
        public static final String ME_PAGE = "me_page";

        @NotNull
        public static final String CREDITS_PAGE = "credits_page";

        @NotNull
        public static final String SETTING_PAGE = "setting_page";

        @NotNull
        public static final String EDIT_IMAGE_PAGE = "edit_image_page";

        @NotNull
        public static final String PREVIEW_IMAGE_PAGE = "preview_image_page";

        @NotNull
        public static final String IMAGE_CREATE_PAGE = "image_create_page";

        @NotNull
        public static final String AGENT_TEMPLATE_CREATE_PAGE = "agent_template_create_page";

        @NotNull
        public static final String CHARACTER_DETECTION_PAGE = "character_detection_page";

        @NotNull
        public static final String SEARCH_PAGE = "search_page";

        public static final PageNameConstants INSTANCE = new PageNameConstants();
    }
}
