/*
 * Defines the "me" tab, which requires login and whose page comes from the LoginNavigator service
 * rather than a feed; title and icons follow the same resource pattern as the other tabs.
 */
package home.tab

import androidx.fragment.app.Fragment
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.business.home.impl.R
import service.ServiceLocator
import login.LoginNavigator

// “我的”Tab
class MeTab : BaseTab() {

    override val key: String
        get() = "me"

    override val title: String
        get() = ColorUtils.getString(R.string.me_tab_title)

    override fun getIconRes(): Int {
        return R.drawable.ic_tab_me
    }

    override fun getSelectedIconRes(): Int {
        return R.drawable.ic_tab_me_selected
    }

    override val isLoginRequired: Boolean
        get() = true

    override fun createFragment(): Fragment {
        // A new fragment on every call; TabController caches the first.
        return ServiceLocator.get(LoginNavigator::class.java).createFragment()
    }
}
