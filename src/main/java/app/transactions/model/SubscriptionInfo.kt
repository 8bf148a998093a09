package app.transactions.model

import com.google.gson.annotations.SerializedName

/**
 * The user's subscription state as GET /v1/api/user/subscription returns it.
 * subscribeStatus 0 means not subscribed; it stays null until the server has answered.
 * isLoaded is not sent by the server: it is set once a reply has been read, so an empty
 * SubscriptionInfo() (as after logout) counts as not loaded.
 */
data class SubscriptionInfo(
    @SerializedName("subscribeStatus") val subscribeStatus: Int? = null,
    @SerializedName("canSubscribe") val canSubscribe: Boolean = false,
) {
    @Transient
    var isLoaded: Boolean = false
}
