package errors

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Why a login did not complete: the sign-in service's status [code] and its [message]. */
@Parcelize
data class LoginError(val code: Int = -1, val message: String? = null) : Parcelable {
    val errorCode: Int get() = code
}
