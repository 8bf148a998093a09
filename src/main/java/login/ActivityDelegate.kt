package login

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.account.AccountManager
import app.paging.BaseFragment
import app.ui.LoginConfig
import com.pelneren.moss.common.ui.activity.BaseActivity
import service.ServiceLocator
import ui.dialog.BaseDialogFragment

/**
 * The [UserApi] that pages delegate to. A page hands it its host (activity, fragment or dialog);
 * a gated action then runs at once when the user is logged in, and otherwise the login screen is
 * asked for over that host and the action gets its answer.
 */
class ActivityDelegate(
    private val navigator: () -> LoginNavigator = { ServiceLocator.get(LoginNavigator::class.java) }
) : UserApi {

    /** The page this gate shows the login screen over: the last one handed in. */
    private var boundPage: Any? = null

    override fun BaseDialogFragment.registerListener() {
        boundPage = this
    }

    override fun BaseActivity.attachActivity() {
        boundPage = this
    }

    override fun BaseFragment.bindRouter() {
        boundPage = this
    }

    /**
     * Throws IllegalStateException when no host was handed in or the fragment host is detached.
     */
    override fun getHostContext(): Context = when (val current = boundPage) {
        is Fragment -> current.requireContext()
        is Context -> current
        else -> throw IllegalStateException("No page bound to the login gate")
    }

    /**
     * Without a [config], the login screen gets [from] as its entrance. Throws
     * IllegalStateException like [getHostContext] when the login screen is needed and there is no
     * live host.
     */
    override fun checkLogin(config: LoginConfig?, from: String?, action: (Boolean) -> Unit) {
        if (AccountManager.isLoggedIn()) {
            action(true)
            return
        }
        navigator().showLogin(
            fragmentManager(),
            LoginParams(data = config ?: LoginConfig(entrance = from.orEmpty())),
            action
        )
    }

    private fun fragmentManager(): FragmentManager = when (val current = boundPage) {
        is Fragment -> current.childFragmentManager
        is BaseActivity -> current.supportFragmentManager
        else -> throw IllegalStateException("No page bound to the login gate")
    }
}
