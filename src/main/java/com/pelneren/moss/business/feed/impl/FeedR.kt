package com.pelneren.moss.business.feed.impl

/**
 * The feed module's resource ids under the short names its code uses (layout files cannot carry
 * upper-case names, so those map to the named resources).
 */
object FeedR {
    object layout {
        /** The sample video card of the feeds. */
        val M0 = R.layout.feed_video_card
        val fragment_video_feed = R.layout.fragment_video_feed
        val video_feed_placeholder = R.layout.video_feed_placeholder
    }

    object string {
        val Sz = R.string.feed_status_generating
        val Tz = R.string.feed_status_queued
        val Rz = R.string.feed_status_trial_expired
        val Xz = R.string.feed_play_count
    }

    object drawable {
        val m2 = R.drawable.feed_status_generating
        val c3 = R.drawable.feed_status_trial_expired
    }
}
