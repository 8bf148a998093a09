/*
 * Defines the tab keyed "assets", which requires login and shows a feed fragment from the
 * VideoFeedHost service found through ServiceLocator, with its own title and separate icons for
 * normal and selected states.
 */
package home.tab

import androidx.fragment.app.Fragment
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.business.home.impl.R
import service.ServiceLocator
import videofeed.VideoFeedHost

// 资产页
class AssetsTab : BaseTab() {

    override val key: String
        get() = "assets"

    override fun createFragment(): Fragment {
        // Each call builds a new fragment; TabController keeps the first one, so this normally
        // runs once per controller.
        return ServiceLocator.get(VideoFeedHost::class.java).createFragment()
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_tab_assets
    }

    override fun getSelectedIconRes(): Int {
        return R.drawable.ic_tab_assets_selected
    }

    override val title: String
        get() = ColorUtils.getString(R.string.assets_tab_title)

    override val isLoginRequired: Boolean
        get() = true

    companion object {
        const val MINE_PAGE_PATH = "mine.html"
    }
}
