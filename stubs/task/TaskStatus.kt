/*
 * Stand-in for the task states of the in-house diagnostic-log SDK ("Blackbox"), which cannot be had
 * here. The codes are this stand-in's own.
 */
package task

enum class TaskStatus(val code: Int) {
    FINISHED(1),
    FAILED(2),
}
