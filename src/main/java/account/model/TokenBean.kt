package account.model

import com.google.gson.annotations.SerializedName

/** A session token, as the renewal call returns it. */
data class TokenBean(
    @SerializedName("token")
    val token: String? = null
)
