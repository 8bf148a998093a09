/*
 * Builds a JSON summary of a task record's id and status code. It adds the error message when the
 * task failed, or the original file URL when it finished with a file result.
 */
package app.logging2

import com.google.gson.JsonObject
import task.FileResult
import task.TaskRecord
import task.TaskStatus

// Only tasks of type "log" are described; any other task yields an empty object.
fun TaskRecord.buildTaskJson(): JsonObject {
    if ("log" != taskInfo.type) return JsonObject()
    val logJson = JsonObject()
    logJson.addProperty(
        "task_id",
        taskInfo.taskId
    )
    logJson.addProperty(
        "status",
        status.code
    )
    when (status) {
        // A missing error message is written as an empty string rather than left out.
        TaskStatus.FAILED -> logJson.addProperty(
            "err_msg",
            errorMessage ?: ""
        )

        TaskStatus.FINISHED -> {
            (result as? FileResult)?.let {
                logJson.addProperty(
                    "origin_file_url",
                    it.originFileUrl
                )
            }
        }

        else -> Unit
    }

    return logJson
}
