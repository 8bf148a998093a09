/*
 * Holds activity-level UI state that BaseFragment instances share: login result, visibility, bar
 * height and display id. It can also subscribe itself or other receivers to EventBus, and it
 * unregisters the receivers it recorded when it is cleared.
 */
package app.paging

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.util.AppFrontBackHelper
import app.ui.KeyboardAwareContext
import app.ui.LoginState
import com.pelneren.moss.common.util.displayIdOf
import org.greenrobot.eventbus.EventBus

open class BaseViewModel : ViewModel(), LoginState {
    open val isEventBusActive: Boolean = false

    private val registeredReceivers = mutableListOf<Any>()

    override val loginResult: MutableLiveData<Boolean> = MutableLiveData(false)

    val barHeight: Int
        get() = KeyboardAwareContext.currentBarHeight()
    val visibleState: MutableLiveData<Boolean> = MutableLiveData(true)
    /**
     * Computed once at construction from the activity that is current at that moment, and null if
     * there is none.
     */
    val displayId = AppFrontBackHelper.currentActivity?.let {
        displayIdOf(it)
    }

    fun registerEventBus(receiver: Any = this) {
        if (!isEventBusActive) {
            return
        }
        if (!EventBus.getDefault().isRegistered(receiver)) {
            // Only receivers newly registered here are recorded, and the list is not cleared after
            // they are unregistered.
            registeredReceivers.add(receiver)
            EventBus.getDefault().register(receiver)
        }
    }

    fun unregisterEventBus() {
        registeredReceivers.forEach { receiver ->
            if (EventBus.getDefault().isRegistered(receiver)) {
                EventBus.getDefault().unregister(receiver)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        unregisterEventBus()
    }
}
