/*
 * Shows a draggable bottom sheet that offers a membership upgrade. It logs a view event when
 * shown, and a click event before it opens the subscription page through the wallet service and
 * closes itself. Callers go through show, which packs a Param and its event parameters into the
 * arguments. The dialog reads them back lazily and hands its analytics context to a
 * FragmentEventParams holder that is attached in onViewCreated.
 */
package upgrade

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.analytics.Event
import app.subscribe.WalletFeature
import app.ui.ViewModelHost
import app.ui.putEventParams
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.FragmentUtils
import databinding.UpgradeMemberBinding
import fragment.params.FragmentEventParams
import kotlinx.parcelize.Parcelize
import service.ServiceLocator
import event.EventModel
import ui.dialog.BaseBottomSheetDialogFragment

class UpgradeMemberDialog : BaseBottomSheetDialogFragment(), ViewModelHost<EventModel> {
    override val layoutResId: Int = R.layout.upgrade_member_dialog
    override fun isCancelableOutside(): Boolean = true
    override val draggable: Boolean = true

    /**
     * Falls back to "video_create_page" when the Param has no event model, which includes the
     * empty default Param.
     */
    override fun pageName(): String = param.event?.pageName ?: "video_create_page"

    private val presenter = FragmentEventParams<EventModel>()

    override fun eventModel(): EventModel? = presenter.eventModel()

    override fun eventParams(): Map<String, Any> = presenter.eventParams()

    override fun attachFragment(fragment: Fragment) = presenter.attachFragment(fragment)

    /**
     * Lazy, so the arguments are read on first use, after show has set them; with no stored Param,
     * this yields Param("") with an empty upgrade type.
     */
    val param by lazy { readParam(this) }

    var callback : ((Boolean) -> Unit)? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before the view event is tracked, so the presenter can supply the event model
        // and params for it.
        attachFragment(this)
        Event(
            "upgrade_popup_view",
            mapOf("upgrade_type" to param.upgradeType)
        ).trackFragment(this)
    }

    override fun createBinding(view: View): ViewBinding = UpgradeMemberBinding.bind(view).apply {
        fragment = this@UpgradeMemberDialog
        lifecycleOwner = viewLifecycleOwner
    }


    fun dismissSelf() {
        FragmentUtils.dismissSafely(this)
    }

    fun onUpgradeClicked() {
        val context = this.context ?: return
        Event(
            "upgrade_popup_click",
            mapOf("upgrade_type" to param.upgradeType)
        ).trackFragment(this)
        // Passes a new EventModel rather than param.event.
        ServiceLocator.get(WalletFeature::class.java).launchSubscribePage(context, EventModel())
        dismissSelf()
    }

    companion object {
        const val DIALOG_TAG = "UpgradeMemberDialog"
        const val PARAM_KEY = "key_param"

        fun show(
            manager: FragmentManager,
            param: Param,
            callback: (Boolean) -> Unit
        ) {
            val eventArguments = Bundle().apply {
                putParcelable(PARAM_KEY, param)
                putEventParams(param.event)
            }
            UpgradeMemberDialog().apply {
                this.callback = callback
                // Stored as arguments so the Param is read through the fragment's arguments rather
                // than held in a field.
                arguments = eventArguments
            }.show(manager, DIALOG_TAG)
        }

        private fun readParam(base: UpgradeMemberDialog): Param {
            return base.arguments?.getParcelable(PARAM_KEY) ?: Param("")
        }
    }

    @Parcelize
    data class Param(
        val upgradeType: String,
        val event: EventModel? = null
    ) : Parcelable
}
