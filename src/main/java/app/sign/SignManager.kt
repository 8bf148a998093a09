package app.sign

import app.security.AppSignatureVerifier
import app.security.SensitiveClassChecker
import kotlinx.coroutines.launch
import log.Logger
import te.SecurityConfig

/**
 * The app's signature and hook guard. [registerGuardCallback] runs, in the config's scope, the
 * signing-certificate check and the sensitive-class check; either failing is a risk, which the
 * config hears through onGuardResult and [hasSignError] reports from then on (requests are
 * refused while it is set, see SignErrorInterceptor).
 */
object SignManager {
    private const val TAG = "SignManager"

    @Volatile
    private var signError = false

    @Volatile
    private var verifier: AppSignatureVerifier? = null

    fun registerGuardCallback(config: SecurityConfig) {
        val verifier = AppSignatureVerifier(config)
        this.verifier = verifier
        config.scope.launch {
            val isRisk = try {
                !(verifier.isSignatureValid() && SensitiveClassChecker(config).hasNoSensitiveClasses())
            } catch (t: Throwable) {
                // A check that cannot run proves nothing, so it counts as a risk.
                Logger.error(TAG, t) { "guard check failed" }
                true
            }
            signError = isRisk
            config.onGuardResult(isRisk)
        }
    }

    /** Whether the last guard check found a risk; false until one has run. */
    fun hasSignError(): Boolean = signError

    /** The SHA-1 of the app's signing certificate as the guard computed it; "" before or without one. */
    fun getSha1(): String = verifier?.getSignature().orEmpty()
}
