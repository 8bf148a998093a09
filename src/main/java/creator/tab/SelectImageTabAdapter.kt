/*
 * Supplies the image sheet's pager with one fragment per tab. tabs fixes the tabs' order, titles
 * and kinds, and createFragment maps a position's kind to a new fragment of that kind.
 */
package creator.tab

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.getString
import creation.tabs.UserCreationFragment
import creation.tabs.UserUploadedFragment

/** The image sheet's two tabs: the user's creations and the pictures the user uploaded. */
enum class TabKind { CREATION, UPLOADED }

class SelectImageTabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * The kind picks the tab's fragment; the title is for the tab bar.
     */
    data class TabItem(val kind: TabKind, val title: String)

    /**
     * Position 0 is the creations tab and position 1 the uploaded tab; getItemCount and
     * createFragment both index this list.
     */
    val tabs = listOf(
        TabItem(TabKind.CREATION, getString(R.string.select_image_tab_creation)),
        TabItem(TabKind.UPLOADED, getString(R.string.select_image_tab_uploaded)),
    )

    override fun getItemCount(): Int = tabs.size

    /**
     * Returns a new fragment on each call; FragmentStateAdapter keeps the fragments it has created
     * and restores their state itself.
     */
    override fun createFragment(position: Int): Fragment = when (tabs[position].kind) {
        TabKind.CREATION -> UserCreationFragment()
        TabKind.UPLOADED -> UserUploadedFragment()
    }
}
