package te

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * What the app's guard checks (see app.sign.SignManager): the signing certificate's SHA-1 it
 * expects, and the classes whose presence marks a hooked or tampered app. The checks run in
 * [scope] and end in [onGuardResult].
 */
interface SecurityConfig {
    val context: Context

    val scope: CoroutineScope

    /** Colon-separated uppercase SHA-1 of the signing certificate, e.g. "0A:80:FF:...". */
    val expectedSignature: String

    val sensitiveClassNames: List<String>

    fun onGuardResult(isRisk: Boolean)
}
