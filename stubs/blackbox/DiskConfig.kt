/*
 * Stand-in for the log-file settings of the in-house diagnostic-log SDK ("Blackbox"), which cannot
 * be had here: the app id the files belong to, the folder they are written in, and the key and IV
 * the file-log library is given.
 */
package blackbox

import java.io.File

class DiskConfig(
    val appId: String,
    val logDir: File,
    val encryptKey: String,
    val encryptIv: String,
)
