/*
 * Stand-in for the log-retrieval task records of the in-house diagnostic-log SDK ("Blackbox"), which
 * cannot be had here: a task the server asked for, its state and, once done, its result.
 */
package task

class TaskInfo(
    val taskId: String,
    /** What the task retrieves, e.g. "log". */
    val type: String,
)

class TaskRecord(
    val taskInfo: TaskInfo,
    val status: TaskStatus,
    val errorMessage: String? = null,
    val result: Any? = null,
)
