package app.generation

import Wm.g_2
import android.os.Parcelable

/**
 * needBrariTor stays mutable after creation and defaults to false.
 */
@g_2
data class PendingReferImage(val image: ImageData, var needBrariTor: Boolean = false) :
    Parcelable
