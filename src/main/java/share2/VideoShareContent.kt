/*
 * Parcelable share model pairing a share type and event parameters with a video Uri and its share
 * URL; the companion holds a "video" type string.
 */
package share2

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class VideoShareContent(
    override val shareType: ShareType,
    val content: VideoContent,
    override val eventParamsModel: ImmutableShareEventParamsModel)
    : ShareModel(shareType, eventParamsModel){
    @Parcelize
    data class VideoContent (val videoUri: Uri, val shareUrl: String) : Parcelable

    companion object {
        const val VIDEO_TYPE = "video"
    }
}
