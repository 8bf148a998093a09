/*
 * Uploads files from device storage to an Alibaba Cloud OSS bucket and returns public URLs,
 * turning the SDK's callback-based upload into suspend functions. The companion keeps one shared
 * uploader and swaps it out only when a different config is requested. Each instance builds its
 * OSS client as soon as it is constructed, so the upload methods can rely on it. uploadFile builds
 * the object key from the config's uriPrefix and the public URL from its urlPrefix, both followed
 * by the bare file name; uploadFiles calls it for one file after another.
 */
package app.upload2

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.JvmStatic

class OssUploader(
        private val context: Context,
        private val config: OssConfig
) {

    companion object {
        const val LOG_TAG = "MMOSSUploader"

        /**
         * Volatile lets the unlocked read in getOrCreate see an instance written inside the
         * synchronized block by another thread.
         */
        @Volatile
        private var instance: OssUploader? = null

        /** 
         * 获取或创建 OSS 上传工具单例
         * @param context Android 上下文
         * @param config OSS 配置，为空时使用生产环境配置
         * @return OssUploader 实例
         */
        @JvmStatic
        fun getOrCreate(context: Context, config: OssConfig? = null): OssUploader {
                // Fast path without the lock: a null config accepts whatever instance is cached,
                // and a given config is compared field by field through data class equality; for
                // example, with PRODUCTION cached, a SANDBOX request falls through to the locked
                // branch.
                return instance?.takeIf { config == null || it.config == config }
                        ?: synchronized(this) {
                                // Checked again under the lock, so two threads that pass the fast
                                // path together create only one instance. A new instance replaces
                                // the cached one and holds the application context rather than the
                                // caller's context.
                                instance?.takeIf { config == null || it.config == config }
                                        ?: OssUploader(
                                                        context.applicationContext,
                                                        config ?: OssConfigs.PRODUCTION
                                                )
                                                .also { instance = it }
                        }
        }

        /**
         * 根据环境获取预配置的 OSS 上传工具实例
         * @param context Android 上下文
         * @param isProduction true 使用生产环境配置，false 使用沙盒环境配置
         * @return OssUploader 实例
         */
        @JvmStatic
        fun getOrCreateForEnv(context: Context, isProduction: Boolean = true): OssUploader {
                val config = if (isProduction) OssConfigs.PRODUCTION else OssConfigs.SANDBOX
                return getOrCreate(context, config)
        }

        /**
         * 重置单例
         */
        @JvmStatic
        fun reset() {
                // Only the cached reference is dropped; uploaders already handed out keep working,
                // and the next getOrCreate builds a new one.
                synchronized(this) {
                        instance = null
                }
        }
    }

    /**
     * Assigned once by initClient during construction and never cleared afterwards.
     */
    private var ossClient: OSS? = null

    init {
        // 初始化 OSS 客户端
        initClient()
    }

    /**
     * 初始化 OSS 客户端
     */
    private fun initClient() {

        // The key pair from the config is passed to the SDK directly as plain-text credentials.
        val credentialProvider =
                OSSPlainTextAKSKCredentialProvider(config.accessKeyId, config.accessKeySecret)

        val clientConfig =
                ClientConfiguration().also {
                    // At most 5 requests run at once, and a failed request is retried up to 3
                    // times.
                    it.maxConcurrentRequest = 5
                    it.maxErrorRetry = 3
                    // Both timeouts are in milliseconds, so 60_000 is 60 seconds.
                    it.connectionTimeout = 60_000
                    it.socketTimeout = 60_000
                }
        ossClient = OSSClient(context, config.endpoint, credentialProvider, clientConfig)
    }

    // 客户端是否已初始化
    private val isClientReady
        get() = ossClient != null

    // 客户端未初始化时抛出异常
    private fun ensureClientReady() {
        if (!isClientReady) {
            throw IllegalStateException("OSS客户端初始化失败")
        }
    }

    /** 进度回调实现 */
    private object ProgressLogger : OSSProgressCallback<PutObjectRequest?> {
        override fun onProgress(request: PutObjectRequest?, current: Long, total: Long) {
            // Percentage with one decimal place; for example, current 512 and total 2048 gives
            // "25.0".
            val progress = (current.toDouble() / total * 100).let { "%.1f".format(it) }
            Log.d(LOG_TAG, "上传进度: $progress% ($current/$total bytes)")
        }
    }

    /**
     * 上传单个文件
     * @param filePath 设备上的文件完整路径
     * @return 上传后的 URL，失败时抛出异常
     */
    suspend fun uploadFile(filePath: String): String? {
        // Throws IllegalStateException if no client exists, and IllegalArgumentException if the
        // file is missing; both checks run before any network call.
        ensureClientReady()
        val client = ossClient ?: throw IllegalStateException("OSS客户端为空")
        Log.d(LOG_TAG, "开始上传文件: $filePath")

        val file = File(filePath)
        val fileName = file.name
        // Only the file name is used, so "/sdcard/a/photo.jpg" with prefix "upload/" becomes key
        // "upload/photo.jpg", and files with the same name in different folders map to the same
        // key.
        val objectKey = "${config.uriPrefix}$fileName"

        if (!file.exists()) {
            throw IllegalArgumentException("文件不存在: $filePath")
        }

        return suspendCancellableCoroutine { continuation ->
            val put = PutObjectRequest(config.bucket, objectKey, filePath)
            val objectMetadata =
                    ObjectMetadata().apply {
                        // Content-Type is chosen from the file extension so the stored object
                        // carries a matching type.
                        setHeader("Content-Type", getMimeType(fileName))
                    }
            put.metadata = objectMetadata
            put.progressCallback = ProgressLogger

            val task =
                    client.asyncPutObject(
                            put,
                            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                                    override fun onSuccess(
                                            request: PutObjectRequest?,
                                            result: PutObjectResult?
                                    ) {
                                            // The URL is built from urlPrefix and the file name,
                                            // not from the result object, so it matches the key
                                            // only if urlPrefix points at the uriPrefix location.
                                            val url = "${config.urlPrefix}$fileName"
                                            Log.d(LOG_TAG, "上传文件: $filePath 成功，URL: $url")
                                            continuation.resume(url)
                                    }

                                    override fun onFailure(
                                            request: PutObjectRequest?,
                                            clientException: ClientException?,
                                            serviceException: ServiceException?
                                    ) {
                                            val error =
                                                    when {
                                                            // If both exceptions are present, the client
                                                            // exception is the one logged and rethrown.
                                                            clientException != null ->
                                                                    "客户端异常: ${clientException.message}"
                                                            serviceException != null ->
                                                                    "服务端异常: ${serviceException.message}"
                                                            else -> "未知异常"
                                                    }

                                            Log.e(LOG_TAG, "上传文件: $filePath 失败: $error")

                                            // The SDK's own exception reaches the caller
                                            // unchanged; a generic Exception is created only when
                                            // neither is present.
                                            continuation.resumeWithException(
                                                    clientException
                                                            ?: serviceException ?: Exception(error)
                                            )
                                    }
                            }
                    )

            // 添加取消处理
            continuation.invokeOnCancellation { task.cancel() }
        }
    }

    /**
     * 上传多个文件并返回路径到 URL 的映射
     * @param filePaths 文件路径列表
     * @return Map&lt;文件路径, OSS URL&gt;
     */
    suspend fun uploadFiles(filePaths: List<String>): Map<String, String?> {
        ensureClientReady()

        val results = mutableMapOf<String, String?>()

        // Files upload one at a time, since each uploadFile call suspends until its upload
        // finishes.
        for (filePath in filePaths) {
            try {
                val url = uploadFile(filePath)
                results[filePath] = url
            } catch (e: Exception) {
                Log.e(LOG_TAG, "上传文件 $filePath 失败: ${e.message}", e)
                results[filePath] = null
                // Rethrowing stops the loop at the first failure, so the caller gets a map only
                // when every file succeeded.
                throw e
            }
        }

        return results
    }

    /**
     * 根据文件扩展名获取 MIME 类型
     * @param filePath 文件路径（从中提取扩展名）
     * @return MIME 类型字符串
     */
    private fun getMimeType(filePath: String): String {
        // The extension is the text after the last dot, lowercased: "Clip.MOV" gives
        // "video/quicktime", and a name with no dot gives "" and falls to
        // application/octet-stream.
        val extension = File(filePath).extension.lowercase()
        return when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "mp4" -> "video/mp4"
            "mov" -> "video/quicktime"
            "avi" -> "video/x-msvideo"
            "pdf" -> "application/pdf"
            "txt" -> "text/plain"
            "xml" -> "application/xml"
            "json" -> "application/json"
            "zip" -> "application/zip"
            else -> "application/octet-stream"
        }
    }

    /**
     * 获取当前使用的 OSS 配置
     * @return 当前 OSS 配置
     */
    fun getCurrentConfig(): OssConfig {
        return config
    }

    /**
     * 创建带有新配置的实例
     * @param newConfig 新的 OSS 配置
     * @return 带有新配置的 OssUploader 实例
     */
    fun withConfig(newConfig: OssConfig): OssUploader {
        // The new uploader builds its own client and is not stored as the shared instance, so
        // getOrCreate does not return it.
        return OssUploader(context, newConfig)
    }
}
