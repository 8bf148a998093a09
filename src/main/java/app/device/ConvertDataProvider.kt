package app.device

/** The device's attribution ids (advertising id, analytics id) sent with an install report. */
interface ConvertDataProvider {
    suspend fun getConvertData(): Map<String, Any?>
}
