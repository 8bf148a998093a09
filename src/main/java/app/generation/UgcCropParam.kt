/*
 * Bundles the inputs of one crop request into a Parcelable: its create type, source and
 * destination Uris, a detection flag and an optional event model.
 */
package app.generation

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import event.EventModel

@Parcelize
data class UgcCropParam(
    val type: CreateType,
    val srcUri: Uri,
    val destUri: Uri,
    val faceDetect: Boolean = false,
    val eventModel: EventModel? = null
) : Parcelable {
    /**
     * These getters return the constructor properties unchanged.
     */
    val srcUriValue: Uri get() = srcUri
    val destUriValue: Uri get() = destUri
    val eventModelValue: EventModel? get() = eventModel

    /** Whether the cropped picture goes on to subject detection. */
    fun isFaceDetect(): Boolean = faceDetect
}
