/*
 * Fills the credit-rewards popup from its args and sends action taps to the dialog. Null args, or
 * a null field, show empty text rather than the word null.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import membership.popup.CreditRewordsDialog

/** The membership credit-rewards popup (layout credit_rewords_dialog): title, content and its action. */
class PopupBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Only the content is exposed to callers; the title and action stay private.
     */
    val contentText: TextView = rootView.findViewById<TextView>(R.id.popup_content)!!
    private val titleText: TextView = rootView.findViewById<TextView>(R.id.popup_title)!!
    private val actionText: TextView = rootView.findViewById<TextView>(R.id.popup_action)!!

    var args: CreditRewordsDialog.Args? = null
        set(value) {
            field = value
            titleText.text = value?.title.orEmpty()
            contentText.text = value?.content ?: ""
            actionText.text = value?.actionText.orEmpty()
        }

    /**
     * Each call replaces the action's listener, so taps go to the dialog passed last.
     */
    fun setDialog(dialog: CreditRewordsDialog) {
        actionText.setOnClickListener { dialog.confirm() }
    }

    /**
     * Nothing here observes live data, so the owner is ignored.
     */
    fun setLifecycleOwner(owner: LifecycleOwner) {}

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): PopupBinding = PopupBinding(view)
    }
}
