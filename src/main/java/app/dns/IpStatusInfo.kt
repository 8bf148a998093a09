package app.dns

/**
 * Data class representing IP address status information
 */
data class IpStatusInfo(
    val ip: String,
    var status: IpStatus = IpStatus.UNTRIED
)
