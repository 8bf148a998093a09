package account.model

import com.google.gson.annotations.SerializedName

/** Where the server places the caller's IP address, as the profile shows it. */
data class IpLocation(
    @SerializedName("location")
    val location: String = "",
)
