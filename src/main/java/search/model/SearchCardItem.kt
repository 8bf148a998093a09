/*
 * Turns a search result video into what its card draws: the cover address, a status badge picked
 * from the first stat's level, a play-count subtitle, and the name split into plain and
 * highlighted pieces. Every field is computed once, in the constructor.
 */
package search.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.bean.VideoItem
import app.common.util.LongUtils
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.util.ColorUtils

/** One search result card: [videoItem]'s cover, status badge and name, the parts matching [keyword] marked. */
class SearchCardItem(val videoItem: VideoItem, keyword: String = "") {

    class TitleSegment(val text: String, val highlighted: Boolean)

    val coverUrl: String = videoItem.agentInfo?.coverUrl.orEmpty()

    /**
     * Only the first entry of videoStats decides the badge; an empty or missing list gives no
     * badge.
     */
    private val statusLevel = videoItem.videoStats?.firstOrNull()?.level

    @DrawableRes
    val badgeIcon: Int? = when (statusLevel) {
        1 -> FeedR.drawable.feed_status_generating
        3 -> FeedR.drawable.feed_status_trial_expired
        else -> null
    }

    @StringRes
    val badgeText: Int? = when (statusLevel) {
        1 -> FeedR.string.feed_status_generating
        2 -> FeedR.string.feed_status_queued
        3 -> FeedR.string.feed_status_trial_expired
        else -> null
    }

    /**
     * This follows the text, not the icon, so a level-2 card still shows its badge on the cover.
     */
    val showBadgeOnCover: Boolean = badgeText != null
    val showBadgeBelowCover: Boolean = false

    val titleSegments: List<TitleSegment> = segments(videoItem.name, keyword)

    /**
     * A count that formats to an empty string is shown as 0.
     */
    val subtitle: String = ColorUtils.getString(
        FeedR.string.feed_play_count, LongUtils.formatCount(videoItem.agentInfo?.playCount ?: 0L).ifEmpty { "0" }
    )

    private fun segments(title: String, keyword: String): List<TitleSegment> {
        // A blank keyword keeps the whole title as one plain piece. The check also keeps an empty
        // keyword out of the loop, where indexOf would match at start every time and start would
        // never move.
        if (keyword.isBlank()) return listOf(TitleSegment(title, false))
        val result = mutableListOf<TitleSegment>()
        var start = 0
        while (start < title.length) {
            // Matching ignores case, but each piece keeps the title's own letters. Title "Cat cat
            // dog" with keyword "cat" gives "Cat" highlighted, " " plain, "cat" highlighted, then
            // " dog" plain.
            val hit = title.indexOf(keyword, start, ignoreCase = true)
            if (hit < 0) break
            if (hit > start) result += TitleSegment(title.substring(start, hit), false)
            result += TitleSegment(title.substring(hit, hit + keyword.length), true)
            start = hit + keyword.length
        }
        // This adds the text after the last match, or the whole title when nothing matched; an
        // empty title yields an empty list.
        if (start < title.length) result += TitleSegment(title.substring(start), false)
        return result
    }
}
