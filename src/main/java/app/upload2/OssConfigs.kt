package app.upload2

import network.manager.NetworkManager

/**
 * The two OSS configurations OssUploader picks from. The first commit names them and gives no
 * values: here both point at the app's server address (a setting, see NetworkManager.domain),
 * path style, bucket "moss", objects under "upload/" (production) or "sandbox/".
 */
object OssConfigs {
    private const val BUCKET = "moss"

    val PRODUCTION: OssConfig
        get() = forPrefix("upload/")

    val SANDBOX: OssConfig
        get() = forPrefix("sandbox/")

    private fun forPrefix(prefix: String): OssConfig {
        val endpoint = NetworkManager.domain
        return OssConfig(prefix, "$endpoint/$BUCKET/$prefix", endpoint, "moss", "moss", BUCKET)
    }
}
