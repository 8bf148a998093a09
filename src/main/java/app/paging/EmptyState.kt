/*
 * Empty-page state whose subtitle and icon default to shared resources read at construction; the
 * button text and click handler are optional.
 */
package app.paging

import android.graphics.drawable.Drawable
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ColorUtils

class EmptyState(
    var title: String = "",
    var subTitle: String = ColorUtils.getString(Anims.StringRes.emptySubtitle),
    var icon: Drawable? = ColorUtils.getDrawable(
        Anims.DrawableRes.emptyIcon
    ),
    val btnText:String = "",
    val onClick:(()->Unit)? =null
) : UiState()
