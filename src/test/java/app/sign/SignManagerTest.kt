/*
 * Checks SignManager's guard. The guard compares the package's signing-certificate SHA-1 with an
 * expected value, looks for named classes, and reports a risk through onGuardResult. The test
 * gives the package a certificate loaded from a test resource, then runs the guard with the right
 * fingerprint, with a changed one and with lists of sensitive classes. It also confirms that
 * SignErrorInterceptor refuses requests while a sign error is set.
 */
package app.sign

import android.content.Context
import android.content.pm.Signature
import app.network.sign.SignErrorInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import te.SecurityConfig
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class SignManagerTest {
    /**
     * Returns the isRisk value handed to the callback. The '!!' fails the test unless the callback
     * ran before registerGuardCallback returned, which relies on the Unconfined scope running the
     * checks in this thread.
     */
    private fun check(context: Context, expected: String, classes: List<String> = emptyList()): Boolean {
        var result: Boolean? = null
        SignManager.registerGuardCallback(object : SecurityConfig {
            override val context: Context = context
            // Unconfined runs the checks here and now.
            override val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
            override val expectedSignature: String = expected
            override val sensitiveClassNames: List<String> = classes
            override fun onGuardResult(isRisk: Boolean) { result = isRisk }
        })
        return result!!
    }

    @Test
    fun flagsAWrongSignatureOrASensitiveClass() {
        val app = RuntimeEnvironment.getApplication()
        // Sign the test package with a test certificate and work out its SHA-1 here.
        val cert = javaClass.getResourceAsStream("/sign/test_signer.der")!!.readBytes()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(cert))
        // The digest is formatted as uppercase hex byte pairs joined by colons; for example, the
        // bytes 0x0A and 0xFF give 0A:FF.
        val sha1 = MessageDigest.getInstance("SHA-1").digest(cert).joinToString(":") { "%02X".format(it) }

        assertFalse(check(app, sha1))
        assertFalse(SignManager.hasSignError())
        assertEquals(sha1, SignManager.getSha1())

        // Only the first byte pair is changed, to 00, or to 01 when it already is 00, so the
        // expected value always differs from the real one.
        assertTrue(check(app, sha1.replaceRange(0, 2, if (sha1.startsWith("00")) "01" else "00")))
        assertTrue(SignManager.hasSignError())
        // While the error is set, requests are refused before they leave.
        val client = OkHttpClient.Builder().addInterceptor(SignErrorInterceptor()).build()
        // The call targets loopback port 9; the interceptor must throw its own "sign error" before
        // any connection is made.
        val refused = runCatching { client.newCall(Request.Builder().url("http://127.0.0.1:9/").build()).execute() }
        assertEquals("sign error", refused.exceptionOrNull()?.message)

        // The test class itself can be loaded, so naming it is a risk even with the right
        // signature; a name that cannot be loaded is not.
        assertTrue(check(app, sha1, listOf(SignManagerTest::class.java.name)))
        assertFalse(check(app, sha1, listOf("no.such.HookClass")))
    }
}
