/*
 * Parcelable WeChat authorization record that Gson fills from the "unionid", "iconurl" and "name"
 * keys; each field defaults to an empty string, and avatar and nickname may also hold null.
 */
package account.model

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class WechatAuthInfoBean(
    @SerializedName("unionid")
    val unionId: String = "",
    @SerializedName("iconurl")
    val userAvatar: String? = "",
    @SerializedName("name")
    val nickName: String? = ""
) : Parcelable {

    override fun toString(): String {
        return "WechatAuthInfoBean(unionId=$unionId, userAvatar=$userAvatar, nickName=$nickName)"
    }
}
