package creator.event

import app.bean.VideoProcessingResult

/** Posted after each poll of the processing list: whether it succeeded, and the list. */
data class ProcessingEvent(
    val isSuccess: Boolean,
    val data: VideoProcessingResult?,
)
