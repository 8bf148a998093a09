/*
 * Defines a login-required tab whose page comes from WalletFeature; its key is "inspiration" while
 * its title and icons use subscribe resources, so code matching tabs by key must use that string.
 */
package home.tab

import androidx.fragment.app.Fragment
import app.subscribe.WalletFeature
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.business.home.impl.R
import service.ServiceLocator

// 订阅Tab
class SubscribeTab : BaseTab() {

    override val key: String
        get() = "inspiration"

    override fun createFragment(): Fragment {
        // Resolved through ServiceLocator on each call.
        return ServiceLocator.get(WalletFeature::class.java).createFragment()
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_tab_subscribe
    }

    override fun getSelectedIconRes(): Int {
        return R.drawable.ic_tab_subscribe_selected
    }

    override val title: String
        get() = ColorUtils.getString(R.string.subscribe_tab_title)

    override val isLoginRequired: Boolean
        get() = true
}
