package account.google

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import errors.LoginError

/**
 * Result of the full Google sign-in screen. success is true only when account is set, and error is
 * set only on failure.
 */
data class GoogleLoginVerifyResult(
    val success:Boolean = false,
    val account: GoogleSignInAccount? = null,
    val error: LoginError?= null
)
