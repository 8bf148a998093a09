package app.bean

import com.google.gson.annotations.SerializedName

/**
 * The processing list: the user's creation tasks still shown as processing ([taskList]), the batches
 * asked about, a list [status] (a [ProcessingStatus] code), and whether and how often to ask again.
 */
data class VideoProcessingResult(
    @SerializedName("taskList")
    val taskList: TaskList? = null,
    @SerializedName("batches")
    val batches: List<BatchVideos> = emptyList(),
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("pollSeconds")
    val pollSeconds: Long = 0L,
    @SerializedName("needsRefresh")
    val needsRefresh: Boolean = false,
) {
    data class TaskList(
        @SerializedName("pages")
        val pages: List<AgentInfo>? = null,
    )
}
