package app.account.login

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The ways of verifying a login on the login screen. */
@Parcelize
enum class LoginType(val code: Int) : Parcelable {
    /** The backend's loginType for a Firebase token from Google sign-in. */
    GOOGLE(4),
}
