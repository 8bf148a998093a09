package app.transactions.model

import com.google.gson.annotations.SerializedName

/**
 * The user's wallet status (equity) as GET /v1/api/user/equity returns it.
 */
data class ItemSet(
    @SerializedName("title") val title: String? = null,
)
