/*
 * Extension functions that attach callbacks to a LifecycleOwner. Each event helper goes through
 * observeEvent, which registers a LifecycleEventObserver that runs the action whenever the chosen
 * event arrives. The Once variants pass once = true, so the observer removes itself after its
 * first match. The two LiveData helpers differ only in whether null values reach the block.
 */
package lifecycle.ext

import android.annotation.SuppressLint
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * 监听LifecycleOwner的事件, once只执行一次
 * @param once 是否只监听一次就自动移除
 */
fun LifecycleOwner.observeEvent(
    targetEvent: Lifecycle.Event,
    once: Boolean,
    action: () -> Unit
) {
    val observer = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == targetEvent) {
                // The action runs before removal, so if it throws, an observer in once mode stays
                // registered.
                action()
                // 如果是 once 模式，则移除 observer
                if (once) {
                    lifecycle.removeObserver(this)
                }
            }
        }
    }

    // LifecycleRegistry replays the events up to the current state to a newly added observer, so
    // an ON_CREATE or ON_START action added to an already started owner runs during this call.
    lifecycle.addObserver(observer)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onDestroy(action: () -> Unit) {
    // Repeating variants such as this one never remove their observer, so the action fires on
    // every matching event.
    observeEvent(Lifecycle.Event.ON_DESTROY, false, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onPause(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_PAUSE, false, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onCreate(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_CREATE, false, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onResume(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_RESUME, false, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onStart(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_START, false, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onStop(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_STOP, false, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onPauseOnce(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_PAUSE, true, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onResumeOnce(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_RESUME, true, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onStartOnce(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_START, true, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onStopOnce(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_STOP, true, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onCreateOnce(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_CREATE, true, action)
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onDestroyOnce(action: () -> Unit) {
    observeEvent(Lifecycle.Event.ON_DESTROY, true, action)
}

/**
 * 观察LiveData的变化, 如果value为空就不触发
 */
inline fun <X, T : LiveData<X>> LifecycleOwner.observeNonNull(
    liveData: T,
    crossinline block: (X) -> Unit
) {
    // observe scopes delivery to this owner: values arrive only while it is at least STARTED, and
    // the observer is removed on destroy.
    liveData.observe(this) { value ->
        value?.let {
            block(it)
        }
    }
}

/**
 * 观察LiveData的变化, 如果value为空也会触发
 */
inline fun <X, T : LiveData<X>> LifecycleOwner.observeValue(
    liveData: T,
    crossinline block: (X) -> Unit
) {
    // Unlike observeNonNull, this passes null values through to block.
    liveData.observe(this) { value ->
        block(value)
    }
}
