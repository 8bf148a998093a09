/*
 * Gates an action on the user's subscription and launches a subscribe flow when needed. A bind
 * method stores the host activity or fragment and registers a result launcher from WalletFeature's
 * subscribe contract. sendEvent waits until wallet info is loaded and then calls
 * checkAndSubscribe. That reports true at once for a non-zero subscribe status, reports false when
 * no activity or event host is found, and otherwise saves the action as pendingAction and
 * launches. The registered result handler calls pendingAction with the result's success flag and
 * then clears it.
 */
package app.subscribe

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import app.AppContext
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import app.common.util.observeWhen
import app.paging.BaseFragment
import app.ui.ViewModelHost
import app.ui.findEventHost
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.util.findActivity
import service.ServiceLocator
import ui.dialog.BaseDialogFragment
import event.EventModel

/**
 * One of the bind or attach methods must run before sendEvent. getHostContext, getEventHost and
 * the launch all rely on the host and launcher they set.
 */
class SubscribeCheck: SubscribeCheckHost {

    /**
     * Holds one callback between launch and result; a later launch overwrites it, and each result
     * handler clears it.
     */
    private var pendingAction: ((Boolean) -> Unit)? = null

    private var resultCallback: ((Boolean) -> Unit)? = null

    private var activity: Activity? = null
    private var fragment: Fragment? = null
    private var resultLauncher: ActivityResultLauncher<SubscribeParam<Parcelable>>? = null

    override fun getHostContext(): Context {
        // A bound fragment wins over the activity; requireContext throws if the fragment is
        // detached, and activity!! throws if nothing was bound.
        return fragment?.requireContext() ?: activity!!
    }

    override fun bindActivityLifecycle(activity: BaseActivity) {
        this@SubscribeCheck.activity = activity
        // AndroidX requires registerForActivityResult before the host reaches STARTED, so the bind
        // methods must run early in the host's lifecycle.
        this@SubscribeCheck.resultLauncher = activity.registerForActivityResult(
            ServiceLocator.getService(WalletFeature::class.java).subscribeContract()
        ) {
            onSubscribeResultForActivity(this@SubscribeCheck, it)
        }
    }

    override fun addObserver(dialog: BaseDialogFragment) {
        this@SubscribeCheck.fragment = dialog
        this@SubscribeCheck.resultLauncher = dialog.registerForActivityResult(
            ServiceLocator.getService(WalletFeature::class.java).subscribeContract()
        ) {
            onSubscribeResultForFragment(this@SubscribeCheck, it)
        }
    }

    override fun attachLifecycle(fragment: BaseFragment) {
        this@SubscribeCheck.fragment = fragment
        this@SubscribeCheck.resultLauncher = fragment.registerForActivityResult(
            ServiceLocator.getService(WalletFeature::class.java).subscribeContract()
        ) {
            onSubscribeResultForLifecycle(this@SubscribeCheck, it)
        }
    }

    override fun sendEvent(eventModel: EventModel, action: (Boolean) -> Unit) {
        val checkAction = {
            checkAndSubscribe(action, this, eventModel)
        }
        val state = ServiceLocator.getService(WalletFeature::class.java).walletInfoLiveData().value
        if (state != null && state.isLoaded) {
            checkAction()
        } else {
            // 等钱包信息加载完成后再检查
            ServiceLocator.getService(WalletFeature::class.java).walletInfoLiveData().observeWhen({
                ServiceLocator.getService(WalletFeature::class.java).walletInfoLiveData().value?.isLoaded == true
            }) {
                checkAction()
            }
        }
    }

    companion object {
        const val ACTION_SUBSCRIBE = 1

        private fun onSubscribeResultForLifecycle(subscribeCheck: SubscribeCheck, result: SubscribeResult<*>?) {
            // A null result or a different actionId drops the pending action without calling it.
            if (result != null && result.actionId == ACTION_SUBSCRIBE) {
                subscribeCheck.pendingAction?.invoke(result.success)
            }
            subscribeCheck.pendingAction = null
        }

        private fun onSubscribeResultForActivity(subscribeCheck: SubscribeCheck, result: SubscribeResult<*>?) {
            if (result != null && result.actionId == ACTION_SUBSCRIBE) {
                subscribeCheck.pendingAction?.invoke(result.success)
            }
            subscribeCheck.pendingAction = null
        }

        private fun onSubscribeResultForFragment(subscribeCheck: SubscribeCheck, result: SubscribeResult<*>?) {
            if (result != null && result.actionId == ACTION_SUBSCRIBE) {
                subscribeCheck.pendingAction?.invoke(result.success)
            }
            subscribeCheck.pendingAction = null
        }

        private fun checkAndSubscribe(action: (Boolean) -> Unit, fragment: SubscribeCheck, eventModel: EventModel) {
            // A null or zero subscribe status falls through to the subscribe flow; any other
            // value, such as 2, succeeds at once without launching.
            if (ServiceLocator.getService(WalletFeature::class.java).walletInfoLiveData().value?.subscribeStatus != null) {
                if (ServiceLocator.getService(WalletFeature::class.java).walletInfoLiveData().value?.subscribeStatus != 0) {
                    action.invoke(true)
                    return
                }
            }

            // Without an activity or an event host the flow cannot start, so the action receives
            // false.
            if (fragment.getHostContext().findActivity() == null || fragment.getEventHost() == null) {
                // Only non-release builds throw, and only for a missing event host; release builds
                // and a missing activity fall through to false.
                if (!AppContext.info.isRelease() && fragment.getEventHost() == null) {
                    throw IllegalArgumentException("吊起关注的event host不能为空")
                }

                action.invoke(false)
                return
            }

            // Stored before the launch so the result handler can find it; the ACTION_SUBSCRIBE ID
            // sent here is what those handlers check.
            fragment.pendingAction = action
            fragment.resultLauncher?.launch(
                SubscribeParam(ACTION_SUBSCRIBE, eventModel)
            )
        }
    }

    fun getEventHost(): ViewModelHost<*>? {
        val fragment = fragment
        // Without a fragment, the activity is used only if it implements ViewModelHost, else the
        // result is null; activity!! throws when neither was bound.
        return if (fragment != null) fragment.findEventHost() else activity!! as? ViewModelHost<*>
    }
}
