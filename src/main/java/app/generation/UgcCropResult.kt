/*
 * Pairs a crop's local output Uri with its ImageData.
 */
package app.generation

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UgcCropResult(
    val outLocalUri: Uri,
    val ossImage: ImageData
) : Parcelable {
    /**
     * Uri.EMPTY means there is no local output.
     */
    fun hasOutLocalUri() = outLocalUri != Uri.EMPTY
}
