/*
 * Stand-in for the configuration of the Logan file-log library, which cannot be had here (it is not
 * served by the Maven registry). Only the builder members the app calls are here; the keys are kept
 * but nothing is encrypted with them.
 */
package com.dianping.logan

class LoganConfig private constructor(
    /** A folder the library may use for its work files. */
    val cachePath: String,
    /** The folder the day files are written in. */
    val path: String,
    val encryptKey16: ByteArray,
    val encryptIv16: ByteArray,
) {
    class Builder {
        private var cachePath: String? = null
        private var path: String? = null
        private var encryptKey16 = ByteArray(0)
        private var encryptIv16 = ByteArray(0)

        fun setCachePath(cachePath: String) = apply { this.cachePath = cachePath }
        fun setPath(path: String) = apply { this.path = path }
        fun setEncryptKey16(key: ByteArray) = apply { encryptKey16 = key }
        fun setEncryptIV16(iv: ByteArray) = apply { encryptIv16 = iv }

        fun build(): LoganConfig {
            val logPath = requireNotNull(path) { "path is required" }
            return LoganConfig(cachePath ?: logPath, logPath, encryptKey16, encryptIv16)
        }
    }
}
