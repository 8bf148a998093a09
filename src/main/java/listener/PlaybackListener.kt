package listener

/** Told how a played video goes: it played to its end, or it failed. */
interface PlaybackListener {
    fun onCompleted() {}

    fun onError(message: String) {}
}
