/*
 * Packages an image file and its share URL as a parcelable share model, and passes the share type
 * and event params up to ShareModel.
 */
package share2

import android.os.Parcelable
import java.io.File

@kotlinx.parcelize.Parcelize
class ImageShareItem(override val shareType: ShareType, val content: ImageShareContent, override val eventParamsModel: ImmutableShareEventParamsModel)
    : ShareModel(shareType, eventParamsModel), Parcelable {

    @kotlinx.parcelize.Parcelize
    data class ImageShareContent(val imageFile: File, val shareUrl: String): Parcelable

    companion object {
        val type: String = "image"
    }
}
