package com.pelneren.moss.common.util

import android.widget.Toast
import app.AppContext
import app.common.util.MainHandler
import log.Logger
import network.result.ApiResult

/**
 * Shows the user why a server call failed: the message the server sent with its error code.
 * A missing result (the call never ran) and a result without a message are only logged.
 */
object ErrorHandler {

    private const val TAG = "ErrorHandler"

    fun handle(result: ApiResult<*>?) {
        Logger.w(TAG) { "request failed: $result" }
        val message = result?.error?.message
        if (result == null || result.isSuccess || message.isNullOrBlank()) {
            return
        }
        MainHandler.runOnMain {
            Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT).show()
        }
    }
}

/** Shows the user why a server call failed (see [ErrorHandler.handle]). */
fun handleFailure(result: ApiResult<*>?) = ErrorHandler.handle(result)
