package login

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a login is started with: the [actionId] that its [LoginResultParams] carries back, and the
 * caller's [data].
 */
@Parcelize
data class LoginParams<T : Parcelable>(
    val actionId: Int = -1,
    val data: T? = null
) : Parcelable
