/*
 * Version-check response whose fields map to Gson names, with helpers that classify updateType.
 */
package update

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/**
 * 检查版本响应
 */
@Parcelize
data class CheckVersionResp(
    /**
     * 更新说明
     */
    @SerializedName("updateDescription")
    var updateDescription: String? = null,

    /**
     * 下载地址
     */
    @SerializedName("apkUrl")
    var apkUrl: String? = null,

    /**
     * 静默时间
     */
    @SerializedName("muteRangeTime")
    var muteRangeTime: Int = 0,

    @SerializedName("updateType")
    var updateType: Int? = null,
): Parcelable {
    /**
     * 是否是强制更新
     */
    fun isForceUpdate(): Boolean {
        // Only updateType 2 counts as forced; null or any other value does not.
        return updateType != null && updateType == 2
    }

    /**
     * 是否可以更新
     */
    fun isUpdateAvailable(): Boolean {
        // Only 0 means no update; null and every other value, including 2, count as available.
        return updateType == null || updateType != 0
    }
}
