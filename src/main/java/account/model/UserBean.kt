/*
 * Holds a user account record that Gson fills from JSON and that Parcelize lets Android pass
 * between components. The name field accepts any of three keys. Absent strings stay null, except
 * avatar, which defaults to an empty string, and absent flags and numbers default to false and
 * zero. hasUserId is false for a null, empty or blank id.
 */
package account.model

import app.avatar.ImageModel
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 *  User Account Bean
 */
@Parcelize
data class UserBean(
    @SerializedName("token")
    val token: String? = null,
    @SerializedName(value = "userName", alternate = ["name", "username"])
    val userName: String? = null,
    @SerializedName("avatarInfo")
    val avatarInfo: ImageModel? = null,
    @SerializedName("isRegister")
    val isRegister: Boolean = false,
    @SerializedName("userID")
    val userId: String? = null,
    @SerializedName("userInfoStatus")
    val userInfoStatus: Int = 0,
    @SerializedName("refreshToken")
    val refreshToken: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("isAnonymous")
    val isAnonymous: Boolean = false,
    @SerializedName("realUserID")
    val realUserId: String? = null,
    @SerializedName("avatar")
    val avatar: String? = "",
    @SerializedName("registerTime")
    val registerTime: Long = 0
) : Parcelable {

    /**
     * Indicate if userId value available.
     */
    val hasUserId: Boolean
        get() = !userId.isNullOrBlank()

    /**
     * Prints all thirteen constructor properties, labelling the name and both ids by their JSON
     * key spellings rather than their property names.
     */
    override fun toString(): String {
        return "UserBean(token=$token, username=$userName, avatarInfo=$avatarInfo, isRegister=$isRegister, userID=$userId, userInfoStatus=$userInfoStatus, refreshToken=$refreshToken, phone=$phone, email=$email, isAnonymous=$isAnonymous, realUserID=$realUserId, avatar=$avatar, registerTime=$registerTime)"
    }
}
