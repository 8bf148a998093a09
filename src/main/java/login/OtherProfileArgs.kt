/*
 * Parcelable wrapper holding one EventModel, which must be a type Parcelize can write.
 */
package login

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import event.EventModel

@Parcelize
data class OtherProfileArgs(
    val eventModel: EventModel
) : Parcelable
