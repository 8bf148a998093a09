package app.bean

/** The state of the processing list as a whole, by the server's code. */
enum class ProcessingStatus(val code: Int) {
    NONE(0),
    PROCESSING(1),
    FINISHED(2),
}
