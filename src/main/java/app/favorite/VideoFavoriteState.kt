/*
 * Holds one video's favorite flag and count as a list item, deriving its key, numeric id,
 * formatted count and localized label from them.
 */
package app.favorite

import app.common.util.formatCount
import com.pelneren.moss.common.util.resourceString
import list.ListItem
import okhttp3.internal.toLongOrDefault
import resources.R

/**
 * 单个视频的收藏状态：是否已收藏及收藏数。
 */
data class VideoFavoriteState(
    val videoId: String,
    val isFavorite: Boolean,
    val favoriteCount: Long,
) : ListItem {
    override val key: String
        get() = videoId.toString()
    /**
     * A videoId that is not a valid long gives id 0.
     */
    override val id: Long
        get() = videoId.toLongOrDefault(0)
    val formattedCount: String
        get() = favoriteCount.formatCount()
    val actionLabel: String
        get() = (if (isFavorite) R.string.favorite_label_on else R.string.favorite_label_off).resourceString()
}
