/*
 * Default tab view: it inflates the tab layout with data binding, binds a BaseTab model and
 * creates that tab's fragment lazily, once. createView must run before bind, and bind before
 * setActive or getOrCreateFragment, because each reads lateinit fields set by the step before.
 * Reselecting an already selected tab asks its fragment to refresh.
 */
package home.tab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.ActionHook
import com.pelneren.moss.common.util.ViewUtils
import home.databinding.TabLayoutBinding

class TabController : TabContract.TabView {

    lateinit var binding: TabLayoutBinding

    lateinit var model: BaseTab

    lateinit var fragment: Fragment

    override fun createView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        binding = TabLayoutBinding.inflate(layoutInflater, container, false)
        // A lifecycle owner is needed for LiveData fields such as selected and countText to update
        // the layout.
        binding.setLifecycleOwner(ViewUtils.lifecycleOwnerOf(container))

        return binding.getRoot()
    }

    override fun setActive(active: Boolean) {
        if (active) {
            // 已选中时再次选中，通知当前页面
            if (model.selected.value == true) {
                // Only on a repeat selection: selected still holds the old value here because it
                // is written after this check, so a first selection just sets the flag.
                refreshFragment(getOrCreateFragment())
            }
        }

        model.selected.value = active
    }

    override fun bind(model: TabContract.TabModel) {
        // The model must be a BaseTab; the cast throws otherwise.
        this.model = model as BaseTab
        binding.setModel(this.model)
        binding.executePendingBindings()
    }

    fun getOrCreateFragment(): Fragment {
        // Created on first request and then reused, so the tab keeps one page for the controller's
        // lifetime.
        if (!::fragment.isInitialized) {
            fragment = model.createFragment()
        }
        return fragment
    }

    /**
     * Only fragments implementing ActionHook react; others are left as they are.
     */
    fun refreshFragment(fragment: Fragment) {
        (fragment as? ActionHook)?.execute()
    }
}
