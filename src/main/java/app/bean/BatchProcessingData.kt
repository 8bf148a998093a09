package app.bean

import com.google.gson.annotations.SerializedName

/** The creation batches the processing query asked about. */
data class BatchProcessingData(
    @SerializedName("batches")
    val batches: List<BatchVideos>? = null,
)
