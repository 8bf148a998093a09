package app.setting.provider

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 视频参考
 */
@Parcelize
class VideoRef(
    /**
     * 视频id
     */
    val videoId: String,
) : Parcelable
