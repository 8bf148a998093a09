/*
 * Loading state whose text defaults to a shared string; not inline, not dismissible and iconless
 * unless given; JvmOverloads serves Java callers.
 */
package app.paging

import android.graphics.drawable.Drawable
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ColorUtils

class LoadingState @JvmOverloads constructor(
    val content: String =ColorUtils.getString(Anims.StringRes.loadingText),
    val inline: Boolean = false,
    val dismissible: Boolean = false,
    val icon: Drawable? = null
) : UiState()
