package visibility

import android.view.View
import androidx.databinding.BindingConversion

/** A Boolean bound to `android:visibility`: shown, or gone. */
object VisibilityAdapter {

    @JvmStatic
    @BindingConversion
    fun toVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE
}
