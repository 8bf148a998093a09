package report

import com.google.gson.JsonArray
import network.manager.NetworkManager
import network.result.ApiResult

/**
 * Sends a report (or a feedback from the report sheet): the chosen issue ids, the reported
 * creation's name and the text. No first-commit file names the server's path, so the backend
 * stand-in defines it.
 */
object ReportRepository {
    const val PATH = "/v1/api/multimodal/video/report"

    fun submitReport(types: List<Int>, agentName: String, content: String): ApiResult<Any> =
        NetworkManager.postJson(PATH, com.google.gson.JsonObject().apply {
            add("types", JsonArray().apply { types.forEach { add(it) } })
            addProperty("agentName", agentName)
            addProperty("content", content)
        })
}
