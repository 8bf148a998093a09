package player

/** A player model's playback state, as the player reports it. */
enum class PlayerState {
    IDLE,
    PLAYING,
    PAUSED,
}
