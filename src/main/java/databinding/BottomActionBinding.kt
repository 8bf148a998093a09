/*
 * Holds one social-media row's icon and name. The name shows media only after
 * executePendingBindings, so a caller sets media first and then calls it. The icon is public, for
 * the caller to fill.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import settingbean.SocialMedia

/** Binding of layout bottom_action: one social media row (icon and name). */
class BottomActionBinding private constructor(val rootView: View) : ViewBinding {

    val icon: ImageView = rootView.findViewById<ImageView>(R.id.icon)!!
    private val name: TextView = rootView.findViewById<TextView>(R.id.name)!!

    /**
     * Setting this alone changes nothing on screen.
     */
    var media: SocialMedia? = null

    override fun getRoot(): View = rootView

    /** Shows [media]'s name now. */
    fun executePendingBindings() {
        // A null media clears the name.
        name.text = media?.name
    }

    companion object {
        fun inflate(inflater: LayoutInflater) = BottomActionBinding(inflater.inflate(R.layout.bottom_action, null, false))
    }
}
