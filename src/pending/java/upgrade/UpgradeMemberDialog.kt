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
import binding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.FragmentUtils
import databinding.UpgradeMemberBinding
import fragment.params.FragmentEventParams
import kotlinx.parcelize.Parcelize
import service.ServiceLocator
import event.EventModel
import ui.dialog.BaseBottomSheetDialogFragment

class UpgradeMemberDialog : BaseBottomSheetDialogFragment(), ViewModelHost<EventModel> {
    override val layoutId: Int = R.layout.upgrade_member_dialog
    override val isCancelableOutside: Boolean = true
    override val draggable: Boolean = true

    /**
     * Falls back to this page name when the dialog was shown without an event.
     */
    override val pageName: String
        get() = param.event?.name ?: "video_create_page"

    private val presenter = FragmentEventParams<EventModel>()

    override val model: EventModel?
        get() {
            return presenter.model
        }

    override val trackData: Map<String, Any?>
        get() {
            return presenter.trackData
        }

    override fun Fragment.attachFragment() {
        with(presenter) { this@attachFragment.attachFragment() }
    }

    /**
     * Lazy, because arguments are set after construction in show() and can only be read once the
     * fragment is attached.
     */
    val param by lazy { readParam(this) }

    var callback : ((Boolean) -> Unit)? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the presenter before the view event is tracked.
        attachFragment()
        Event(
            "upgrade_popup_view",
            mapOf("upgrade_type" to param.upgradeType)
        ).trackFragment(this)
    }

    /**
     * The view lifecycle owner stops bound observers once the dialog's view is destroyed.
     */
    override fun bindView(view: View): ViewBinding = UpgradeMemberBinding.bind(view).apply {
        fragment = this@UpgradeMemberDialog
        lifecycleOwner = viewLifecycleOwner
    }


    fun dismissSelf() {
        FragmentUtils.dismiss(this)
    }

    fun onUpgradeClicked() {
        // A detached dialog has no context; the click is then neither tracked nor acted on.
        val context = this.context ?: return
        Event(
            "upgrade_popup_click",
            mapOf("upgrade_type" to param.upgradeType)
        ).trackFragment(this)
        ServiceLocator.get(WalletFeature::class.java).launchSubscribeEvent(context, EventModel())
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
                // The event is written twice: inside the parcel and as separate event params.
                putEventParams(this, param.event)
            }
            UpgradeMemberDialog().apply {
                this.callback = callback
                arguments = eventArguments
            }.show(manager, DIALOG_TAG)
        }

        /**
         * Missing arguments yield an empty upgrade type and no event.
         */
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
