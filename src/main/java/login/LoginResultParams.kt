/*
 * Parcelable login outcome; its defaults (-1, false, null) are exactly what LoginContract returns.
 */
package login

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LoginResultParams<T : Parcelable>(
    val actionId: Int = -1,
    val success: Boolean = false,
    val data: T? = null
) : Parcelable
