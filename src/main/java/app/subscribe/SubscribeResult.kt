/*
 * Parcelable subscribe outcome; handlers act only when actionId equals ACTION_SUBSCRIBE.
 */
package app.subscribe

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SubscribeResult<T : Parcelable>(
    val actionId: Int = -1,
    val success: Boolean = false,
    val data: T? = null,
) : Parcelable
