package com.pelneren.moss.business.feed.impl

/**
 * The feed module's resource ids under the names its code uses.
 */
object FeedR {
    object layout {
        /** The home feed. */
        val feed_home = R.layout.feed_home

        /** The sample video card of the feeds. */
        val feed_video_card = R.layout.feed_video_card
        val fragment_video_feed = R.layout.fragment_video_feed
        val video_feed_placeholder = R.layout.video_feed_placeholder
        val item_template = R.layout.item_template
    }

    object id {
        /** The badge text of a custom tab view. */
        val feed_tab_badge = R.id.feed_tab_badge
    }

    object string {
        val feed_tab_badge_new = R.string.feed_tab_badge_new
        val feed_tab_badge_hot = R.string.feed_tab_badge_hot
        val feed_tab_badge_free = R.string.feed_tab_badge_free
        val feed_status_generating = R.string.feed_status_generating
        val feed_status_queued = R.string.feed_status_queued
        val feed_status_trial_expired = R.string.feed_status_trial_expired
        val feed_play_count = R.string.feed_play_count
    }

    object drawable {
        val feed_status_generating = R.drawable.feed_status_generating
        val feed_status_trial_expired = R.drawable.feed_status_trial_expired
    }

    object IdRes {
        @JvmField val appBarLayout = R.id.appBarLayout
        @JvmField val tabContainer = R.id.tabContainer
        @JvmField val headerLayout = R.id.headerLayout
        @JvmField val imageToVideoLayout = R.id.imageToVideoLayout
        @JvmField val textToVideoLayout = R.id.textToVideoLayout
        @JvmField val audioToImageLayout = R.id.audioToImageLayout
        @JvmField val tabLayout = R.id.tabLayout
        @JvmField val viewPager = R.id.viewPager
        @JvmField val templateList = R.id.templateList
        @JvmField val float_primary_panel = R.id.float_primary_panel
        @JvmField val float_secondary_panel = R.id.float_secondary_panel
    }

    object LayoutRes {
        /** A template category row: its name and its horizontal list of templates. */
        @JvmField val feed_list = R.layout.feed_list
        @JvmField val feedList = R.layout.feed_list
        /** A template card of a category row. */
        @JvmField val feedMedia = R.layout.item_template
        /** A folder row to pick (the add-to-folder sheet). */
        @JvmField val selectable_item = R.layout.selectable_item
        /** A date header of the asset grid. */
        @JvmField val dateItem = R.layout.asset_date_item
        /** A button row of a list (feed.delegate.ButtonItemDelegate). */
        @JvmField val button = R.layout.feed_button_item
        /** A folder row with its count and two actions (feed.delegate.ListItemDelegate). */
        @JvmField val list_item = R.layout.feed_list_item
    }

    object Dimen {
        /** How far the floating bubble's two panels are apart. */
        @JvmField val float_view_offset = R.dimen.float_view_offset
    }

    object StringRes {
        @JvmField val searchHint = R.string.feed_search_hint
        @JvmField val default_display_name = R.string.feed_default_display_name
        @JvmField val item_count_suffix = R.string.feed_item_count_suffix
    }
}
