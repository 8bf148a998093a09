/*
 * Immutable, parcelable description of a popup: its id, priority, optional uniqueness key and tag,
 * and delay and auto-destroy times that default to 0. The companion builds instances with named
 * defaults and produces generated ids.
 */
package app.popup

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import popup.PopupPriority

@Parcelize
data class PopupInfo(
    val id: String,                          // 唯一标识符
    val priority: PopupPriority,                      // 优先级
    val autoDestroyTime: Long = 0L,                // 自动销毁时间
    val uniqueKey: String? = null,           // 唯一性键
    val showDelayTime: Long = 0L,
    val tag: String? = null
) : Parcelable {
    companion object Factory {
        /**
         * Only id is required; every other field falls back to the same defaults as the
         * constructor.
         */
        fun create(
            id: String,
            priority: PopupPriority = PopupPriority.NORMAL,
            uniqueKey: String? = null,
            tag: String? = null,
            autoDestroyTime: Long = 0L,
            showDelayTime: Long = 0L
        ): PopupInfo {
            return PopupInfo(
                id = id,
                priority = priority,
                autoDestroyTime = autoDestroyTime,
                uniqueKey = uniqueKey,
                showDelayTime = showDelayTime,
                tag = tag
            )
        }

        /**
         * @see create
         * 与 create 相同，但 showDelayTime 为第三个参数且必须传入
         */
        fun createSwapped(
            id: String,
            priority: PopupPriority = PopupPriority.NORMAL,
            showDelayTime: Long,
            uniqueKey: String? = null,
            tag: String? = null,
            autoDestroyTime: Long = 0L
        ): PopupInfo {
            // Since showDelayTime has no default and follows a defaulted priority, callers
            // skipping priority must pass showDelayTime by name.
            return PopupInfo(
                id = id,
                priority = priority,
                autoDestroyTime = autoDestroyTime,
                uniqueKey = uniqueKey,
                showDelayTime = showDelayTime,
                tag = tag
            )
        }

        fun generateUniqueKey(): String {
            // Produces a value shaped like popup_<current millis>_<n>; keys made in the same
            // millisecond differ only by n, a random number from 0 to 999.
            return "popup_${System.currentTimeMillis()}_${(0..999).random()}"
        }
    }
}
