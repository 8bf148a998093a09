/*
 * Stand-in for the start-up settings of the in-house diagnostic-log SDK ("Blackbox"), which cannot
 * be had here. What the two flags and the number mean is not known from the app; they are kept as
 * given. The SDK runs its background work on [dispatcher] and sends log-retrieval replies through
 * [uploader] (url, headers, JSON body) -> reply data.
 */
package blackbox

import com.google.gson.JsonObject
import dispatch.LauncherDispatcher

class BlackboxConfig(
    val option1: Boolean,
    val option2: Boolean,
    val code: Long,
    val dispatcher: LauncherDispatcher,
    val uploader: (url: String, headers: Map<String, String>?, data: JsonObject) -> String,
)
