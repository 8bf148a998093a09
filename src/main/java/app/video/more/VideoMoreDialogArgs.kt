/*
 * Parcelable arguments for the video "more" dialog: the items to act on, download and watermark
 * display flags, entrance scene, batch flag and folder id.
 */
package app.video.more

import android.os.Parcelable
import app.bean.VideoItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoMoreDialogArgs(
    val feedItemBeans: List<VideoItem>,
    val onlyShowDownload: Boolean = true,
    /** 是否强制显示无水印下载 */
    val forceShowWithoutWaterMark: Boolean = false,
    /** 入口场景 */
    val entranceScene: String? = null,
    val isBatchOperation: Boolean = false,//是否为批量操作
    val folderId: String = "",
): Parcelable
