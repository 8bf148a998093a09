/*
 * Checks the app's own signing certificate against an expected fingerprint from SecurityConfig.
 * getSignature lazily computes the SHA-1 digest of the first signing certificate, formats it as
 * colon-separated uppercase hex, and caches it. isSignatureValid then compares that cached string
 * with config.expectedSignature. Any lookup or parse failure yields an empty signature, which
 * never validates.
 */
package app.security

import android.content.Context
import android.content.pm.PackageManager
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import te.SecurityConfig

class AppSignatureVerifier(private val config: SecurityConfig) {
    private val context: Context = config.context
    /**
     * Stays null until the first getSignature call and stays null after a failed computation, so
     * later calls retry.
     */
    private var cachedSignature: String? = null

    fun toHexString(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (i in bytes.indices) {
            // Negative bytes sign-extend, e.g. -128 gives ffffff80, which is trimmed below to 80;
            // 10 gives a, which is padded to 0A.
            var hexStr = Integer.toHexString(bytes[i].toInt())
            val len = hexStr.length
            if (len == 1) {
                hexStr = "0$hexStr"
            }
            if (len > 2) {
                hexStr = hexStr.substring(len - 2, len)
            }
            sb.append(hexStr.uppercase(Locale.ROOT))
            if (i < bytes.size - 1) {
                sb.append(':')
            }
        }
        return sb.toString()
    }

    fun isSignatureValid(): Boolean {
        // This call forces the lazy computation, so the cache is populated before it is compared.
        if (getSignature().isEmpty()) return false
        if (config.expectedSignature.isNotEmpty()) {
            // The trimmed value is stored back into the cache before the exact, case-sensitive
            // comparison.
            cachedSignature = cachedSignature?.trim()
            if (config.expectedSignature == cachedSignature) return true
        }
        return false
    }

    private fun computeSignatureSha1(): String? {
        val manager = context.packageManager
        val packageName = context.packageName
        val packageInfo = try {
            manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }

        val signatures = packageInfo.signatures ?: return null
        val cert = signatures[0].toByteArray()
        val input = ByteArrayInputStream(cert)

        val cf = try {
            CertificateFactory.getInstance("X509")
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        val c = try {
            cf?.generateCertificate(input) as? X509Certificate
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return try {
            val md = MessageDigest.getInstance("SHA1")
            // The digest covers the whole DER-encoded certificate, not just its key.
            val publicKey = md.digest(c!!.encoded)
            toHexString(publicKey)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getSignature(): String {
        if (cachedSignature == null) {
            cachedSignature = computeSignatureSha1()
        }
        return cachedSignature ?: ""
    }
}
