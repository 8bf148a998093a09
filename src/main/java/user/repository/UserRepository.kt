/*
 * Wraps user-related requests to the server and keeps two persisted settings in an MMKV store
 * opened in multi-process mode. Avatar upload and profile update first check connectivity and
 * return an ApiResult carrying error code -1 without sending anything when offline. The other
 * calls skip that check and return whatever NetworkManager produces. The ban appeal also shows a
 * toast, but only when its result reports success.
 */
package user.repository

import account.model.Avatar
import account.model.IpLocation
import account.model.VideoCountResp
import android.net.Uri
import androidx.annotation.WorkerThread
import app.AppContext
import app.common.util.JsonUtils
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import com.pelneren.moss.business.user.impl.R
import com.pelneren.moss.common.util.ColorUtils
import kv.MmkvDelegates.Companion.createInferredDelegate
import network.manager.NetworkManager
import api.ApiError
import network.result.ApiResult
import network.result.isSuccess
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source

/**
 * 用户仓库
 *
 */
object UserRepository {
    private const val TAG = "UserRepository"
    /**
     * Resolved once, when the object is first used, and reused by both offline error results.
     */
    private val networkErrorMessage: String = ColorUtils.getString(R.string.network_error)

    val kv = MMKV.mmkvWithID(
        TAG,
        MMKV.MULTI_PROCESS_MODE
    )

    /**
     * Read and written through kv under the given key, defaulting to false when the key is absent.
     */
    var hasAutoFetchedRegionCode by createInferredDelegate(kv, "HAS_AUTO_FETCHED_REGION_CODE", false)

    /**
     * Defaults to "+86" until a value is stored under this key.
     */
    var regionCode: String by createInferredDelegate(kv, "REGION_CODE_KEY", "+86")

    /**
     * 上传头像
     *
     * @param file 文件
     */
    @WorkerThread
    fun uploadAvatar(file: Uri): ApiResult<Avatar>? {
        if (!ColorUtils.isNetworkAvailable()) {
            return ApiResult(ApiError(-1, networkErrorMessage))
        }

        val params = mapOf(
            "filePrefix" to "user_avatar".toRequestBody(),
            "appId" to "3001".toRequestBody()
        )

        val req = MultipartBody.Part.createFormData(
            "file",
            "user_avatar.jpeg",
            object : RequestBody() {
                // -1 tells OkHttp the length is unknown, since the size of the content behind the
                // Uri is never measured.
                override fun contentLength(): Long = -1

                override fun contentType(): MediaType? = "image/jpeg".toMediaType()

                override fun writeTo(sink: BufferedSink) {
                    // The stream is opened anew on each writeTo call and closed by use once the
                    // whole image has been copied into the sink.
                    val ins = AppContext.context.contentResolver.openInputStream(file)!!
                    val input = ins.source()
                    input.use {
                        sink.writeAll(it)
                    }
                }

            },
        )

        // The fixed prefix and app id fields travel as form fields alongside the single image
        // part.
        return NetworkManager.postMultiPart(
            "/v1/api/files/upload",
            body = params,
            parts = arrayOf(req)
        )
    }

    /**
     * 提交封禁申述
     */
    fun submitBanAppeal(phoneNumber: String): ApiResult<String>? {
        val params = JsonUtils.toJsonObject("phone" to phoneNumber)

        return NetworkManager.postJson<String>(
            "/public/app/ban_user_appeal",
            body = params
        ).also { result ->
            if (result?.isSuccess() == true) {
                ColorUtils.showToast("申诉成功")
            }
        }
    }

    /**
     * 更新用户信息
     *
     * @param avatar 头像
     * @param name   用户名
     * @return 结果
     */
    @WorkerThread
    fun updateUserInfo(avatar: Long = 0, name: String = ""): ApiResult<Any>? {
        if (!ColorUtils.isNetworkAvailable()) {
            return ApiResult(ApiError(-1, networkErrorMessage))
        }

        val params = JsonObject().apply {
            // Default arguments leave fields out; for example, updateUserInfo(name = "a") posts
            // {"name":"a"}, and avatar 123 is sent as the string "123". With both defaults an
            // empty object is posted.
            if (avatar > 0) {
                addProperty("avatar", "$avatar")
            }
            if (name.isNotEmpty()) {
                addProperty("name", name)
            }
        }

        return NetworkManager.postJson(
            "/v1/api/user/info/update",
            body = params
        )
    }

    /**
     * 获取视频数
     */
    fun getVideoCount(): ApiResult<VideoCountResp>? {
        val params = JsonUtils.toJsonObject("scene" to "post")

        return NetworkManager.postJson(
            "/v2/api/multimodal/video/count",
            body = params
        )
    }

    /**
     * 获取IP定位
     */
    fun getIpLocation(): ApiResult<IpLocation>? {
        // Plain GET with no parameters and no connectivity check.
        return NetworkManager.get("/v1/api/location/get_ip_location")
    }
}
