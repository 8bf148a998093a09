package video.preload

/** A cache load: [run] writes the bytes (blocking), [cancel] stops it from another thread. */
interface CancellableLoad {
    fun run()

    fun cancel()
}
