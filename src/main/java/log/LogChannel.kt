package log

/** The creation flow's log channel: its lines are written under tags prefixed with [prefix]. */
object LogChannel {
    const val prefix = "Creator"
}
