package buttons

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One button of a confirm dialog: its text, its text colour (null: the theme's button colour),
 * and whether it follows the dialog's confirm-enabled state.
 */
@Parcelize
data class ActionButton(
    val text: String,
    val textColor: Int? = null,
    val bindsEnabled: Boolean = false,
) : Parcelable
