/*
 * Extension helpers that turn a VideoItem into display values: a playable URL picked in order of
 * preference, and a localized play-count string. Both fall back to a default when the video or its
 * fields are missing.
 */
package feed.util

import app.bean.VideoItem
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.isNotNullOrBlank
import app.common.util.LongUtils
import com.pelneren.moss.business.feed.impl.FeedR

/**
 * 视频地址返回
 */
fun VideoItem.resolveVideoUrl(): String? {
    return video?.let {
        when {
            it.primaryUrl.isNotNullOrBlank() -> it.primaryUrl
            // secondaryUrl is only checked for emptiness, so a blank but non-empty value is still
            // returned.
            it.secondaryUrl.isNotEmpty() -> it.secondaryUrl
            else -> it.fallbackUrl
        }
    }
}


/**
 * 显示的播放次数
 */
fun VideoItem.formatPlayCount(): String {
    val playCount = LongUtils.formatCount(video?.playCount ?: 0L)
    // An empty formatted count is shown as 0.
    return ColorUtils.getString(FeedR.string.feed_play_count, playCount.ifEmpty { "0" })
}
