package app.generation

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * needBrariTor stays mutable after creation and defaults to false.
 */
@Parcelize
data class PendingReferImage(val image: ImageData, var needBrariTor: Boolean = false) :
    Parcelable
