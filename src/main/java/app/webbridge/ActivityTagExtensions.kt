package app.webbridge

import android.content.Intent
import android.os.Bundle

/**
 * 读取 Bundle 中的 activityTag
 */
fun Bundle.getActivityTagFromBundle(): String? =
    getString(WebBridgeHost.activityTagKey)

/**
 * 写入 Bundle 的 activityTag
 */
fun Bundle.setActivityTagBundle(value: String?) {
    // A null value leaves any existing tag in place rather than removing it.
    value?.let { putString(WebBridgeHost.activityTagKey, it) }
}

/**
 * 写入 Intent 的 activityTag
 */
fun Intent.setActivityTagExtra(value: String?) {
    // Null is skipped, so an earlier extra under this key stays.
    value?.let { putExtra(WebBridgeHost.activityTagKey, it) }
}
