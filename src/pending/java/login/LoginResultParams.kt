package login

import android.os.Parcelable
import Wm.g_2

/**
 * The all-default instance (actionId -1, success false, null data) is what
 * LoginContract.parseResult returns.
 */
@g_2
data class LoginResultParams<T : Parcelable>(
    val actionId: Int = -1,
    val success: Boolean = false,
    val data: T? = null
) : Parcelable
