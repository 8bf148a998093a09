package appconfig

/** APM reporting settings (key apm_config). */
data class ApmConfig(
    val isReportEnabled: Boolean = false,
    val reportIntervalSec: Int = 0,
    val batchSize: Int = 0,
    val maxRetry: Int = 0,
    val timeoutSec: Int = 0,
    val maxRecords: Int = 0
)

/** Community (Discord) entry settings (key discordConfig). */
data class DiscordConfig(val enable: Boolean = false, val url: String? = null)

/** Diagnostic log settings (key looog_config). */
data class LoogConfig(val enable: Boolean = false)
