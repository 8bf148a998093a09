package app.download

import Wm.g_2
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 视频批量下载
 */
@g_2
data class VideoBatchDownloadBean(
    @SerializedName("urls")
    val urls: List<VideoDownloadBean> = ArrayList(),
) : Parcelable
