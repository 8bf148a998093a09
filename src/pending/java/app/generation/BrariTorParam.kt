package app.generation

import Wm.g_2
import android.os.Parcelable
import event.EventModel

/**
 * Change events post unless postChangeEvent is false; eventModel may be null.
 */
@g_2
data class BrariTorParam(
    val type: CreateType,
    val image: ImageData,
    val eventModel: EventModel? = null,
    val postChangeEvent: Boolean = true,
) : Parcelable
