package app.account.login

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The ways of verifying a login on the login screen. */
@Parcelize
enum class LoginType : Parcelable {
    GOOGLE,
}
