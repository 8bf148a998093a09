/*
 * Connects the settings layout to its fragment and view model. The fragment setter wires each
 * row's click to a fragment handler. The viewModel and lifecycleOwner setters both call observe,
 * so the two may be set in either order. Observing starts once both are present, and from then on
 * the floating info bar switch follows the view model's value.
 */
package databinding

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.business.setting.impl.ui.SettingFragment
import debug.DebugConfig
import service.ServiceLocator

/**
 * Binding of layout fragment_setting: each row calls its handler on the fragment, and the floating
 * info bar switch shows the view model's value (observed once a lifecycle owner is set).
 */
class FragmentSettingBinding private constructor(private val rootView: View) : ViewBinding {

    val socialMediaContainer: LinearLayout = rootView.findViewById<LinearLayout>(R.id.social_media_container)!!
    val floatingInfoBar: CompoundButton = rootView.findViewById<CompoundButton>(R.id.floating_info_bar)!!

    var viewModel: SettingFragment.SettingViewModel? = null
        set(value) {
            field = value
            observe()
        }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            observe()
        }

    /**
     * A null fragment returns before wiring, so listeners wired for an earlier fragment stay on
     * the rows.
     */
    var fragment: SettingFragment? = null
        set(value) {
            field = value
            val f = value ?: return
            click(R.id.setting_account) { f.onAccountSettingItemClicked() }
            click(R.id.setting_feedback) { f.onNoticeClicked() }
            click(R.id.setting_about) { f.onAboutClicked() }
            click(R.id.setting_contact) { f.onContactItemClicked() }
            click(R.id.setting_api) { f.onApplyForApiClicked() }
            click(R.id.setting_tutorial) { f.onTutorialClicked() }
            click(R.id.setting_logout) { f.onLogoutItemClicked() }
            // The debug entry shows only while debugging is on.
            rootView.findViewById<View>(R.id.setting_debug)?.visibility = if (ServiceLocator.get(DebugConfig::class.java).isDebugEnabled) View.VISIBLE else View.GONE
            // The click is wired whatever the row's visibility.
            click(R.id.setting_debug) { f.onDebugClicked() }
        }

    override fun getRoot(): View = rootView

    /**
     * The lookup is null-safe, so an id missing from this layout is skipped without error.
     */
    private fun click(id: Int, action: () -> Unit) {
        rootView.findViewById<View>(id)?.setOnClickListener { action() }
    }

    /**
     * Without an owner nothing is observed; a null view model is skipped by the safe call.
     */
    private fun observe() {
        val owner = lifecycleOwner ?: return
        // Only true checks the switch; false and null both uncheck it.
        viewModel?.floatingInfoBarEnabled?.observe(owner) { floatingInfoBar.isChecked = it == true }
    }

    companion object {
        fun bind(view: View) = FragmentSettingBinding(view)
    }
}
