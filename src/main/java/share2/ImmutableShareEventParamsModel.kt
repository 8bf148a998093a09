/*
 * Parcelable event parameters for a share, with every field defaulting to an empty string.
 */
package share2

import android.os.Parcelable
import event.EventModel

@kotlinx.parcelize.Parcelize
data class ImmutableShareEventParamsModel(
    val fromPage: String = "",
    val entityId: String = "",
    val stateType: String = "",
    val entityType: String = "",
) : Parcelable
