package videoplayer

/** A video player's loading and rendering milestones, with the time since the load started. */
interface VideoEventListener {
    fun onEvent(player: VideoPlayer, event: Event)

    class Event(val type: Int, val duration: Long = 0L)

    companion object {
        const val LOAD_STARTED = 1
        const val PLAYER_RELEASED = 2
        const val RENDERED_FIRST_FRAME = 3
        const val AUDIO_DECODER_INITIALIZED = 4
        const val VIDEO_DECODER_INITIALIZED = 5
    }
}
