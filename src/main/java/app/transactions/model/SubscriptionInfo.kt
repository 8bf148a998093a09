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
    /** True when the page should ask the user to subscribe right after login. */
    @SerializedName("subscription") val subscription: Boolean? = null,
    /** The platform the user's subscription was bought on (0, 1, 2), when it is not this app's store. */
    @SerializedName("platform") val platform: Int? = null,
    /** The subscribed user's plan; null while not subscribed. */
    @SerializedName("detail") val detail: SubscriptionDetail? = null,
    /** The ping state the asset grid reads (false drops the selected items); null when not sent. */
    @SerializedName("isPing") val isPing: Boolean? = null,
) {
    @Transient
    var isLoaded: Boolean = false
}

/** A subscription's plan: its name and subtitle, its period ([startTime], [endTime] in ms) and what it includes. */
data class SubscriptionDetail(
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("startTime") val startTime: Long? = null,
    @SerializedName("endTime") val endTime: Long? = null,
    @SerializedName("planName") val planName: String? = null,
    @SerializedName("equities") val equities: List<String>? = null,
)
