package profile

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.account.AccountManager
import app.paging.BaseFragment
import com.pelneren.moss.business.setting.impl.ui.SettingActivity
import com.pelneren.moss.business.user.impl.R

/**
 * The me page (the home screen's me tab and the profile page): the signed-in user's name, or that
 * nobody is signed in, and the entry to the settings page.
 */
class UserFragment : BaseFragment() {

    override val pageName: String
        get() = "me_page"

    override fun getLayoutId(): Int = R.layout.fragment_user

    override fun createBinding(view: View): ViewBinding {
        val name = view.findViewById<TextView>(R.id.user_name)
        AccountManager.beanLiveData.observe(viewLifecycleOwner) { user ->
            name?.text = user?.userName?.takeIf { it.isNotEmpty() } ?: getString(R.string.user_not_logged_in)
        }
        view.findViewById<View>(R.id.user_settings)?.setOnClickListener { SettingActivity.start(context) }
        return ViewBinding { view }
    }
}
