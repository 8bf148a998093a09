package app.subscribe

import android.content.Context
import app.paging.BaseFragment
import com.pelneren.moss.common.ui.activity.BaseActivity
import event.EventModel
import ui.dialog.BaseDialogFragment

/**
 * A host whose actions are gated on the user's subscription ([SubscribeCheck] does the work and
 * hosts hand their calls to it). One of the bind or attach methods runs early in the host's
 * lifecycle, before [sendEvent].
 */
interface SubscribeCheckHost {

    fun getHostContext(): Context

    /** Binds an activity host; registers the subscribe result launcher on it. */
    fun bindActivityLifecycle(activity: BaseActivity)

    /** Binds a dialog host; registers the subscribe result launcher on it. */
    fun addObserver(dialog: BaseDialogFragment)

    /** Binds a fragment host; registers the subscribe result launcher on it. */
    fun attachLifecycle(fragment: BaseFragment)

    /**
     * Runs [action] with true for a subscribed user; otherwise asks the user to subscribe and
     * passes on whether that succeeded.
     */
    fun sendEvent(eventModel: EventModel, action: (Boolean) -> Unit)
}
