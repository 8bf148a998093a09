package creator.bean

import com.google.gson.annotations.SerializedName

/** The body of a history-image page request: which images (1 uploaded, 2 created), from where, how many. */
data class HistoryRequest(
    @SerializedName("type")
    val type: Int,
    @SerializedName("cursor")
    val cursor: String?,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("query")
    val query: HistoryQuery? = null,
)

/** How a history page is asked for: [forceRefresh] skips what the server cached. */
data class HistoryQuery(
    @SerializedName("forceRefresh")
    val forceRefresh: Boolean = false,
)
