/*
 * Uploads a local file to Alibaba Cloud OSS with a resumable upload, then posts the stored
 * object's details to the backend policy callback and returns the backend's parsed CropImageInfo
 * result. uploadFile hands a CompletableDeferred to uploadFileToOSS and suspends until that method
 * completes it. The singletons ossClient and policyProvider are created lazily during the first
 * upload and then reused. The provider must exist and pass isValid before initOss runs, because
 * the client takes its endpoint and credentials from it. Upload failures come back as code -1,
 * while failures of the callback request come back as -9528.
 */
package app.upload

import api.ApiError
import network.result.ApiResult
import coroutine.AppDispatchers
import kotlinx.coroutines.CompletableDeferred
import app.AppContext
import app.build.BuildConfig
import app.common.util.FileUtils
import app.common.util.JsonUtils
import app.common.model.CropImageInfo
import model.FileInfo
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.google.gson.reflect.TypeToken
import android.net.Uri
import android.util.Log
import java.io.File
import kotlinx.coroutines.withContext
import network.manager.NetworkManager
import log.Logger

object OSSUploadManager {
    const val TAG = "OSSUploadManager"
    /**
     * Stays null until an upload gets past the policy check, then is kept for every later upload.
     */
    private var ossClient: OSSClient? = null
    /**
     * Serves as the OSS credential provider and also supplies the endpoint, bucket and dir used in
     * requests and in the callback body.
     */
    private var policyProvider: PolicyProvider? = null
    fun initOss() {
        // Because the client is built only once, a later endpoint change from the provider never
        // reaches it.
        if (ossClient != null) return

        val conf = ClientConfiguration().apply {
            connectionTimeout = 15 * 1000
            socketTimeout = 15 * 1000
            maxErrorRetry = 2
        }

        // The endpoint is read from policyProvider here, so this call has to come after the
        // provider is created and validated.
        ossClient = OSSClient(
            AppContext.app().application,
            policyProvider?.getOssConfig()?.endpoint,
            policyProvider,
            conf
        )

        OSSLog.enableLog()
    }

    suspend fun uploadFile(
        fileInfo: FileInfo,
        extraParam: Map<String, Any?>? = null,
        onProgress: (uploadProgress: Int) -> Unit = {},
    ): ApiResult<CropImageInfo>? {
        // A FileInfo without a uri gives null instead of an error result.
        val imageUri = fileInfo.uri ?: return null
        val resultDeferred = CompletableDeferred<ApiResult<CropImageInfo>>()
        uploadFileToOSS(fileInfo, imageUri, extraParam, onProgress, resultDeferred)
        return resultDeferred.await()
    }

    private suspend fun uploadFileToOSS(
        fileInfo: FileInfo,
        imageUri: Uri,
        extraParam: Map<String, Any?>?,
        onProgress: (uploadProgress: Int) -> Unit,
        resultDeferred: CompletableDeferred<ApiResult<CropImageInfo>>,
    ) {
        val requestPolicyUrl = "${NetworkManager.domain}/v1/api/files/request_policy"
        if (policyProvider == null) {
            // The domain is captured only on first creation, so later changes to
            // NetworkManager.domain don't affect the provider.
            policyProvider = PolicyProvider(requestPolicyUrl)
        }
        // The check runs on the IO dispatcher, and any exception it throws is logged and treated
        // as invalid.
        val isValid = withContext(AppDispatchers.IO) {
            try {
                policyProvider?.isValid() ?: false
            } catch (e: Exception) {
                Logger.e(TAG) { "OSS checkIfValid error:" + e.message }
                false
            }
        }
        if (!isValid) {
            resultDeferred.complete(ApiResult(ApiError(-1, "credentialProvider invalid")))
            return
        }
        try {
            initOss()
        } catch (e: Exception) {
            resultDeferred.complete(ApiResult(ApiError(-1, "initOSS failed")))
            return
        }
        // The SDK keeps resumable-upload records in this folder, so an interrupted upload of the
        // same object can resume.
        val tmpFiles = AppContext.app().application.filesDir.absolutePath + "/oss_record/"
        val dir = File(tmpFiles)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The object key is dir + "/" + md5 + name with nothing between md5 and name, e.g. dir
        // "u", md5 "ab12", name "a.png" gives "u/ab12a.png".
        val request = ResumableUploadRequest(
            policyProvider?.getOssConfig()?.bucket,
            policyProvider?.getOssConfig()?.dir + "/" + fileInfo.md5 + fileInfo.name,
            imageUri,
            tmpFiles
        )

        if (fileInfo.extension == "txt") {
            // txt 文件设置 Content-Disposition 为 attachment
            val objectMetadata = ObjectMetadata()
            objectMetadata.contentDisposition = "attachment"
            request.metadata = objectMetadata
        }

        with(request) {
            // 是否删除存在本地义见记录文件
            setDeleteUploadOnCancelling(false)
            // Asks the SDK to verify the upload with a CRC64 checksum.
            crC64 = OSSRequest.CRC64Config.YES
            progressCallback = OSSProgressCallback<ResumableUploadRequest> { _, currentSize, totalSize ->
                OSSLog.logDebug("[testMultipartUpload] - $currentSize $totalSize", false)
                // The percentage is computed in Long before toInt, e.g. 512 of 2048 bytes gives
                // 100*512/2048 = 25.
                val uploadProgress = (100 * currentSize / totalSize).toInt()
                Logger.d(TAG) { "onProgress:$uploadProgress" }
                onProgress.invoke(uploadProgress)
            }
        }
        val uploadResult = withContext(AppDispatchers.IO) {
            // Stays empty if resumableUpload throws, and is set once the upload returns.
            var requestId = ""
            try {
                val result = ossClient?.resumableUpload(request)
                Logger.d(TAG) { "uploadResult:$result,request.uploadFilePath:${request.objectKey}" }
                requestId = result?.requestId ?: ""

                val bodyJson = JsonUtils.jsonObjectOf(
                    "bucketName" to request.bucketName,
                    "fileMd5" to fileInfo.md5,
                    "fileName" to FileUtils.getFileName(request.objectKey),
                    "originFileName" to fileInfo.name,
                    "dir" to policyProvider?.getOssConfig()?.dir,
                    "endpoint" to policyProvider?.getOssConfig()?.endpoint,
                    "size" to "${fileInfo.length}",
                    "mimeType" to fileInfo.mimeType,
                )
                // Caller-supplied fields are merged in after the fixed fields.
                JsonUtils.putAll(bodyJson, extraParam ?: emptyMap())

                val policyCallbackUrl = "/v1/api/files/policy_callback"
                val query: Map<String, Any> = emptyMap()
                val headers: Map<String, String> = emptyMap()
                try {
                    val postJsonCall = NetworkManager.httpService.postJson(
                        policyCallbackUrl,
                        query.mapValues { it.value.toString() },
                        bodyJson,
                        headers,
                        null,
                    )
                    val jsonConverter = NetworkManager.responseParser
                    val response = postJsonCall.execute()
                    // Falls back to the error body, so server error payloads are still parsed into
                    // an ApiResult.
                    val responseBody = response.body() ?: response.errorBody()?.string()

                    @Suppress("UNCHECKED_CAST")
                    val result = jsonConverter.getObject(
                        responseBody,
                        object : TypeToken<ApiResult<CropImageInfo>>() {}.type
                    ) as ApiResult<CropImageInfo>
                    // A failed result is reported to the network config but is still returned to
                    // the caller.
                    if (!result.isSuccess) {
                        NetworkManager.config.reportError(
                            policyCallbackUrl,
                            result.error?.message ?: "",
                            null,
                        )
                    }
                    result
                } catch (e: Exception) {
                    e.printStackTrace()
                    NetworkManager.handleError(e, policyCallbackUrl, null)
                    // Only failures of the callback request land here, and the exception is
                    // attached to the result.
                    ApiResult<CropImageInfo>(ApiError(-9528), null).also {
                        it.exception = e
                    }
                }
            } catch (e: Exception) {
                if (!BuildConfig.DEBUG) {
                    Logger.e(TAG) { "uploadFailed:" + Log.getStackTraceString(e) }
                }
                // A ServiceException carries OSS's own request id; otherwise the saved one is
                // used, which is empty when the upload itself threw.
                val newRequestId = if (e is ServiceException) e.requestId else requestId
                ApiResult<CropImageInfo>(ApiError(-1, "policy_callback failed:$newRequestId--${e.message}"))
            }
        }
        // The deferred is completed only after the IO work and the callback request have finished.
        resultDeferred.complete(uploadResult)
    }
}
