package account.google

import android.os.Parcelable
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import errors.LoginError
import kotlinx.parcelize.Parcelize

/**
 * Result of the full Google sign-in screen. success is true only when account is set, and error is
 * set only on failure. Parcelable so it can travel in a Bundle.
 */
@Parcelize
data class GoogleLoginVerifyResult(
    val success:Boolean = false,
    val account: GoogleSignInAccount? = null,
    val error: LoginError?= null
) : Parcelable
