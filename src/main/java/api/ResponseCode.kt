package api

/**
 * Status codes the server puts in a reply's statusInfo.code that the app acts on. No first-commit
 * file gives their values; the backend stand-in answers with these same constants.
 */
enum class ResponseCode(val code: Int) {
    /** This version of the app is no longer served: the reply's message tells the user to update. */
    NEED_UPDATE(10426),
}
