package account.google

import android.os.Parcelable
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.parcelize.Parcelize
import login.LoginError

/**
 * Parcelable so it can travel in a Bundle; when no error is passed, an empty LoginError is used.
 */
@Parcelize
data class GoogleLoginVerifyResult(
    val success: Boolean,
    val account: GoogleSignInAccount?,
    val error: LoginError = LoginError()
) : Parcelable
