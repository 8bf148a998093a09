/*
 * Parcelable request passed to the subscribe launcher; SubscribeCheck sets actionId to
 * ACTION_SUBSCRIBE instead of the RESULT_OK default.
 */
package app.subscribe

import android.app.Activity
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import event.EventModel

@Parcelize
data class SubscribeParam<T : Parcelable>(
    val actionId: Int = Activity.RESULT_OK,
    val eventModel: EventModel,
    val privilegeType: Int = -1,
    val data: T? = null,
    val frequencyControl: Boolean = false
) : Parcelable
