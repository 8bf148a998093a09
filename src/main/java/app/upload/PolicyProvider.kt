package app.upload

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import network.manager.NetworkManager

/**
 * The upload policy the app's server hands out at [url] (its request_policy call): a short-lived
 * token for the object store (STS) and where uploads go (endpoint, bucket, folder). [isValid]
 * fetches one (blocking); the OSS client asks for a new token through [getFederationToken].
 */
class PolicyProvider(private val url: String) : OSSFederationCredentialProvider() {
    @Volatile
    private var policy: OssPolicy? = null

    /** The policy fetched last, or null before one came. */
    fun getOssConfig(): OssPolicy? = policy

    fun isValid(): Boolean = fetch() != null

    override fun getFederationToken(): OSSFederationToken {
        val current = fetch() ?: throw ClientException("no upload policy from $url")
        return OSSFederationToken(current.accessKeyId, current.accessKeySecret, current.securityToken, current.expiration)
    }

    private fun fetch(): OssPolicy? = NetworkManager.get<OssPolicy>(url).data?.also { policy = it }
}

/** One upload policy: the token (its expiry in epoch seconds) and the place. */
data class OssPolicy(
    val accessKeyId: String = "",
    val accessKeySecret: String = "",
    val securityToken: String = "",
    val expiration: Long = 0L,
    val endpoint: String = "",
    val bucket: String = "",
    val dir: String = "",
)
