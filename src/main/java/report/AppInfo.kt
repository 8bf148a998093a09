package report

/** Who reports to the attribution service: the app, its version and channel, and the device. */
data class AppInfo(
    val appName: String,
    val appId: Int,
    val appVersion: String,
    val userAgent: String,
    val deviceId: String,
    val androidId: String,
    val oaid: String,
    val channel: String,
    val sysLanguage: String?,
    val sysRegion: String?
)
