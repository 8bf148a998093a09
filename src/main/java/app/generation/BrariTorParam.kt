/*
 * Parcelable bundle of a create type, one image and an optional event model.
 */
package app.generation

import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import event.EventModel

@Parcelize
data class BrariTorParam(
    val type: CreateType,
    val image: ImageData,
    val eventModel: EventModel? = null,
    val postChangeEvent: Boolean = true,
) : Parcelable
