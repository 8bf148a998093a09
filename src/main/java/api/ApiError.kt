package api

import com.google.gson.annotations.SerializedName

/**
 * The `statusInfo` object of a server reply: [code] 0 means success, any other value is the
 * server's error code; [message] is the text shown to the user. Local failures use negative codes
 * (-1 request failed, -2 no network, -9528 the request threw).
 */
data class ApiError(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("message") val message: String? = null,
)
