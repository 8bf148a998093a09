/*
 * Error-page state with title, description, icon, a refresh-button flag and a refresh callback
 * that does nothing unless one is given.
 */
package app.paging

import android.graphics.drawable.Drawable
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ColorUtils

class ErrorState(
    val title: String = "",
    val desc: String = ColorUtils.getString(Anims.StringRes.errorDesc),
    val icon: Drawable? = ColorUtils.getDrawable(Anims.DrawableRes.errorIcon),
    val showButton: Boolean = true,
    val onRefresh: () -> Unit = { /*no-op*/ }
) : UiState()
