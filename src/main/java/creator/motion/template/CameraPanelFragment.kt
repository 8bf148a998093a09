/*
 * Builds the camera panel's tab bar from two tabs and keeps one child fragment per tab in a
 * container, each tagged with its tab type's name. Selecting a tab runs select, which shows that
 * tab's fragment, creating it on first use, and hides the other. The parent create fragment's
 * creatorTypeLiveData picks the tab by matching its value's name against the tab types' names. A
 * name that no tab has gives index -1, getTabAt returns null and nothing changes.
 */
package creator.motion.template

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateFragment

/**
 * The create page's camera panel: its free-motion and template tabs. The chosen tab's list is
 * shown and the other one hidden (a hidden list drops its selection); it shows the tab of the
 * page's camera setting.
 */
class CameraPanelFragment : Fragment(R.layout.creator_bottom_panel_camera) {
    /**
     * Lazy, because getString needs the fragment to be attached. The list order is the tab order,
     * and the index found by indexOfFirst relies on it.
     */
    private val tabs by lazy {
        listOf(FreeTemplateTab(getString(R.string.motion_tab_free)), TemplateTab(getString(R.string.motion_tab_template)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bar = view.findViewById<TabLayout>(R.id.camera_tabs)!!
        // Tabs are added unselected and before the listener, so no fragment is added until a
        // creator type arrives or the user taps a tab.
        tabs.forEach { bar.addTab(bar.newTab().setText(it.title).setTag(it), false) }
        bar.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = select(tab.tag as BaseTemplateTab)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            // Reselecting the current tab is ignored, so a repeated creator type leaves the
            // fragments as they are.
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        (parentFragment as? VideoCreateFragment)?.viewModel?.creatorTypeLiveData?.observe(viewLifecycleOwner) { type ->
            bar.getTabAt(tabs.indexOfFirst { it.type.name == type.name })?.select()
        }
    }

    /**
     * In one transaction the other tab's fragment is hidden if it exists, and the chosen tab's
     * fragment is added the first time and shown on later calls.
     */
    private fun select(tab: BaseTemplateTab) {
        val transaction = childFragmentManager.beginTransaction()
        tabs.forEach {
            val shown = childFragmentManager.findFragmentByTag(it.type.name)
            when {
                it.type != tab.type -> shown?.let(transaction::hide)
                shown == null -> transaction.add(R.id.camera_tab_container, it.createFragment(), it.type.name)
                else -> transaction.show(shown)
            }
        }
        // commitNow applies the change before returning, so a quick second select finds the
        // fragment just added by its tag and does not add a duplicate.
        transaction.commitNow()
    }
}
