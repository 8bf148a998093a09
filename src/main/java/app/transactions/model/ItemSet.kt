package app.transactions.model

import com.google.gson.annotations.SerializedName

/**
 * The user's wallet status (equity) as GET /v1/api/user/equity returns it.
 */
data class ItemSet(
    @SerializedName("title") val title: String? = null,
    /** 0 (or no status at all) while the user has no paid equity. */
    @SerializedName("status") val status: Int? = null,
    @SerializedName("displayName") val displayName: String? = null,
    /** The user's points balance. */
    @SerializedName("points") val points: Int = 0,
    /** What each model lets the user set (durations, resolutions ...), by model id. */
    @SerializedName("modelControls") val modelControls: List<ModelControl>? = null,
) {
    /** The feed's credits bar shows this (its binding reads it as the user name): the points balance. */
    val userName: String get() = points.toString()
}
