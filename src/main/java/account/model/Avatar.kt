package account.model

import com.google.gson.annotations.SerializedName

/** An uploaded avatar image: the server's file [id] (what the user info update takes) and its [url]. */
data class Avatar(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("url")
    val url: String = "",
)
