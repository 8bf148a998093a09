/*
 * Looks up the close icon and upgrade text of the subscribe-success dialog for the caller to wire.
 * @JvmStatic lets Java call bind as a plain static method.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.R

/** The views of the subscribe-success dialog (layout dialog_subscribe_success). */
class SubscribeSuccessBinding private constructor(private val rootView: View) : ViewBinding {
    val closeIv: ImageView = rootView.findViewById<ImageView>(R.id.close_iv)!!
    val upgradeTv: TextView = rootView.findViewById<TextView>(R.id.upgrade_tv)!!

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): SubscribeSuccessBinding = SubscribeSuccessBinding(view)
    }
}
