/*
 * Defines the "home" tab, the only tab here that needs no login; its page is the empty fragment
 * from VideoFeedHost, not the feed fragment AssetsTab uses.
 */
package home.tab

import androidx.fragment.app.Fragment
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.business.home.impl.R
import service.ServiceLocator
import videofeed.VideoFeedHost

// 首页Tab
class HomeTab : BaseTab() {

    override val key: String
        get() = "home"

    override fun createFragment(): Fragment {
        // The service is looked up when this is called, so it must be registered before the tab's
        // fragment is first requested.
        return ServiceLocator.get(VideoFeedHost::class.java).createEmptyFragment()
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_tab_home
    }

    override fun getSelectedIconRes(): Int {
        return R.drawable.ic_tab_home_selected
    }

    override val title: String
        get() = ColorUtils.getString(R.string.home_tab_title)

    override val isLoginRequired: Boolean
        get() = false
}
