package app.download

import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 视频批量下载
 */
@Parcelize
data class VideoBatchDownloadBean(
    @SerializedName("urls")
    val urls: List<VideoDownloadBean> = ArrayList(),
) : Parcelable
