package com.pelneren.moss.common.util

import log.Logger

/** Runs [block]; a thrown exception is logged and gives null. */
inline fun <T> runSafely(block: () -> T): T? = try {
    block()
} catch (e: Exception) {
    Logger.warn("runSafely") { e.toString() }
    null
}

/** The block's value, or null when it throws. */
inline fun <T> tryOrNull(block: () -> T): T? = try {
    block()
} catch (e: Exception) {
    null
}

/** Runs a call on a player; a player that refuses it (a thrown exception) is logged and skipped. */
inline fun lifecyclePlayerSafe(block: () -> Unit) {
    runSafely(block)
}
