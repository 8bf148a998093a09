package logconfig

/** Settings of the logging setup. */
object LoggerSettings {
    /** Puts the file-log library in debug mode; off unless set. */
    @Volatile
    var isDebug: Boolean = false
}
