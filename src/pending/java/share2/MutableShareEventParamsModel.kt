package share2

import android.os.Parcelable
import event.EventModel

/**
 * ShareContentGenerator.chatParams returns this with chatId left empty unless overridden.
 */
@Wm.g_2
data class MutableShareEventParamsModel(
    val chatId: String = "",
) : EventModel(), Parcelable
