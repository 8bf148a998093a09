package com.pelneren.moss.common.util

import java.io.File

/**
 * Checks a downloaded [file] and hands [result] true when something is wrong with it (missing, not a
 * file, or empty), false when it is there to be used.
 */
fun checkFile(file: File, result: (Boolean) -> Unit) {
    result(!file.isFile || file.length() == 0L)
}
