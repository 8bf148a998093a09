/*
 * Hosts a web page in a child fragment and asks it, through a JavaScript bridge call, to refresh
 * whenever the user logs in, a video is created, deleted or posted, or execute is invoked. Every
 * trigger goes through refreshAssets. It drops the request if the fragment is unavailable or a
 * refresh is already pending, and otherwise defers refreshMyAssets until the fragment is resumed.
 * refreshMyAssets then clears the pending flag and calls the page. The account listener is
 * registered in onViewCreated and removed in onDestroyView, so login refreshes only happen while a
 * view exists.
 */
package assets

import account.model.UserBean
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import account.listener.AccountListener
import app.account.AccountManager
import account.event.LoginFrom
import account.event.LogoutFrom
import app.paging.BaseFragment
import app.ui.ActionHook
import app.ui.ViewModelHost
import app.webbridge.WebBridgeHost
import service.ServiceLocator
import com.pelneren.moss.business.home.impl.R
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.getStatusBarHeight
import com.pelneren.moss.common.util.setTopPadding
import home.databinding.FragmentAssetsBinding
import event.EventModel
import fragment.params.FragmentEventParams
import kotlin.reflect.KClass
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import creation.event.VideoCreateEvent
import app.video.event.VideoDeleteEvent
import app.video.event.VideoPostEvent
import webcontainer.WebContainerFactory
import webview.bridge.JsCallback

class HomeAssetsFragment : BaseFragment(), ActionHook, ViewModelHost<EventModel> {
    /**
     * True from the moment a refresh is scheduled until refreshMyAssets runs; while it is true,
     * further refreshAssets calls return early.
     */
    private var refreshPending = false
    private var accountListener: AccountListener? = null

    /**
     * attachFragment, eventParams and eventModel all forward to this delegate, and onViewCreated
     * attaches this fragment to it.
     */
    private val pageDelegate = FragmentEventParams<EventModel>()
    override fun attachFragment(fragment: Fragment) = pageDelegate.attachFragment(fragment)
    override fun eventParams(): Map<String, Any> = pageDelegate.eventParams()
    override fun eventModel(): EventModel? = pageDelegate.eventModel()

    override val isEventBusEnabled: Boolean = true
    override fun pageName(): String = "assets_page"

    override fun getLayoutId(): Int = R.layout.fragment_assets

    override fun createBinding(rootView: View): ViewBinding =
        FragmentAssetsBinding.bind(rootView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        view.setTopPadding(getStatusBarHeight(context))
        attachFragment(this)
        // The web fragment goes into R.id.content, and refreshMyAssets later looks it up by that
        // same id, so both places must use one container.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.content,
                ServiceLocator.get(WebContainerFactory::class.java)
                    .newFragment(
                        "",
                        "videoApp_android",
                        "videoApp_android",
                        "mine.html",
                        1,
                        "#111213",
                        "#FFFFFF",
                        "light"
                    )
            )
            .commit()

        // Only login triggers a refresh; logout does nothing. The instance is kept so
        // onDestroyView can remove exactly this listener.
        accountListener = object : AccountListener {
            override fun onLogin(
                loginFrom: LoginFrom,
                user: UserBean
            ) {
                refreshAssets()
            }

            override fun onLogout(
                logoutFrom: LogoutFrom,
                user: UserBean
            ) {
            }
        }.also { AccountManager.addListener(it) }

        // Reset for the new view, so a flag left set by an earlier view cannot block refreshes for
        // this one.
        refreshPending = false
    }

    override fun onDestroyView() {
        // Removed before super so a login after the view is gone no longer reaches refreshAssets.
        accountListener?.let { AccountManager.removeListener(it) }
        accountListener = null
        super.onDestroyView()
    }

    // Coalesces refresh requests until the scheduled refresh has run.
    override fun execute() = refreshAssets()

    /**
     * Example: a login and then a VideoPostEvent before resume make the first call set the flag
     * and schedule; the second returns at the flag check, so the page is called once.
     */
    fun refreshAssets() {
        if (FragmentUtils.isUnavailable(this)) return
        if (refreshPending) return
        refreshPending = true
        FragmentUtils.runOnResume(this) { refreshMyAssets() }
    }

    private fun refreshMyAssets() {
        // Cleared before the call so events arriving from here on can schedule a new refresh.
        refreshPending = false
        // If no fragment in R.id.content implements WebBridgeHost, the call is skipped.
        val webHost = childFragmentManager.findFragmentById(R.id.content) as? WebBridgeHost
        webHost?.bridgeManager?.callJsWithCallBack(
            "refreshMyAssets",
            params = null,
            callback = RefreshCallback()
        )
    }

    /**
     * The result is ignored; the callback only stores the timeout runnable that the bridge assigns
     * through timeoutRunnable.
     */
    class RefreshCallback : JsCallback<Any> {
        private var pendingCallback: Runnable? = null

        override val resultType: KClass<Any> = Any::class
        override var timeoutRunnable: Runnable?
            get() = pendingCallback
            set(callback) {
                pendingCallback = callback
            }

        override fun onResult(result: Any?) {}
    }

    /**
     * All three video handlers run on the main thread and go through refreshAssets, so they share
     * its coalescing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoCreateEvent(event: VideoCreateEvent) {
        refreshAssets()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteEvent(event: VideoDeleteEvent) {
        refreshAssets()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPostEvent(event: VideoPostEvent) {
        refreshAssets()
    }

}
