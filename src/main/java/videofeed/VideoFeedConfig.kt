package videofeed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Feed 页面配置。
 *
 * @param label    标签名称
 * @param autoPlay 是否自动播放
 */
@Parcelize
class VideoFeedConfig(
    val tabId: Int,
    val label: String? = null,
    val autoPlay: Boolean = true,
    val showHeader: Boolean = false,
    var pageName: String = "",
    var sourcePage: String = "",
    val extraInfo: String? = null,
) : Parcelable
