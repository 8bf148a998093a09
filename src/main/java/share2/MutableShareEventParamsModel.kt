/*
 * Parcelable holder for a chat id, which is empty by default.
 */
package share2

import android.os.Parcelable
import event.EventModel

@kotlinx.parcelize.Parcelize
data class MutableShareEventParamsModel(
    val chatId: String = "",
) : Parcelable
