package login

import android.os.Parcelable
import Wm.g_2
import event.EventModel

/**
 * eventModel has no default, so every instance must be given one.
 */
@g_2
data class OtherProfileArgs(
    val eventModel: EventModel
) : Parcelable
