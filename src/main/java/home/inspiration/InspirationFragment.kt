/*
 * Shows a page that fills its container with a fragment supplied by the registered WalletFeature
 * service and reports a page view on each tick. onViewCreated paints the page background colour,
 * swaps that child fragment in and then calls attachFragment on itself. Event parameters come from
 * the FragmentEventParams delegate.
 */
package home.inspiration

import android.os.Bundle
import android.view.View
import app.analytics.Event
import androidx.viewbinding.ViewBinding
import app.paging.BaseFragment
import binding.InspirationBinding
import com.pelneren.moss.business.home.impl.R
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.ViewUtils
import event.EventModel
import fragment.params.FragmentEventParams
import service.ServiceLocator
import app.subscribe.WalletFeature
import app.ui.ViewModelHost

/**
 * 推荐
 */
class InspirationFragment : BaseFragment(), ViewModelHost<EventModel> by FragmentEventParams<EventModel>() {

    override val pageName: String
        get() = "discover_page"


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.setBackgroundColor(
            view,
            ColorUtils.getPageBackgroundColor(requireContext())
        )
        // replace rather than add, so when the view is created again the container holds a single
        // fresh child instead of a stacked copy.
        childFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            ServiceLocator.get(WalletFeature::class.java).createFragment()
        ).commit()
        attachFragment(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_inspiration

    override fun createBinding(view: View): ViewBinding = InspirationBinding.bind(view)

    /**
     * Each call tracks page_view with page set to pageName, i.e. "discover_page".
     */
    override fun onTick() {
        Event(
            name = "page_view",
            params = mapOf("page" to pageName)
        ).trackWithoutPage()
    }

}
