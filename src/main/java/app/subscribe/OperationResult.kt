/*
 * Outcome of an operation; errorCode defaults to 999 and errorMsg to empty.
 */
package app.subscribe

class OperationResult(
    val success: Boolean, val errorCode: Int = 999, val errorMsg: String = ""
)
