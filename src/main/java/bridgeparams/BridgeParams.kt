package bridgeparams

import com.google.gson.annotations.SerializedName

/** What a web page is told about the app ("setCommonConfig"). */
data class CommonConfigParams(
    val darkMode: Boolean,
    val pluginName: String?,
    val version: String?,
    val host: String
)

/** The parameters a web page sends with its own server calls ("setNetCommonParams"). */
data class NetCommonParams(
    val commonParams: Map<String, String>,
    val extraParam: Map<String, String>
)

/** Who is signed in, as a web page is told ("setUserInfo"); loginStatus 0 none, 1 not formal, 2 formal. */
data class UserInfoParams(
    val guid: String?,
    val appId: String?,
    val userId: String?,
    val userName: String? = null,
    @SerializedName("avatar") val avatarString: String? = null,
    val avatarUrl: String? = null,
    val loginStatus: Int,
    @SerializedName("mail") val userMail: String?,
    @SerializedName("mobile") val userMobile: String?
)
