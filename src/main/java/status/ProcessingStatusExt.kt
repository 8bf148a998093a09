package status

import app.generation.ProcessingStatus

/** The processing state of a video's current state level (VideoStat.level): 1 generating, 2 queued; any other (none, 3 trial expired) is ready. */
fun Int?.toProcessingStatus(): ProcessingStatus = when (this) {
    1 -> ProcessingStatus.GeneratingState.GeneratingFirst(progress = 0)
    2 -> ProcessingStatus.PreparingState.PreparingFirst()
    else -> ProcessingStatus.Success()
}
