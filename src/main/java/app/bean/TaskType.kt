package app.bean

/** The kind of a creation task, by the server's code. */
enum class TaskType(val code: Int) {
    VIDEO(1),
    IMAGE(2),
    TEMPLATE(3),
}
