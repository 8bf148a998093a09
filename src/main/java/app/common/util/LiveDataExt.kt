package app.common.util

import androidx.lifecycle.MediatorLiveData

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Sets the value at once on the main thread, otherwise posts it there. */
fun <T> MutableLiveData<T>.setValueSafe(value: T) {
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
}

/** The same as [setValueSafe], by the name the image sheet uses. */
fun <T> MutableLiveData<T>.postValueSafe(value: T) = setValueSafe(value)

@JvmName("setValueSafeOf")
fun <T> setValueSafe(liveData: MutableLiveData<T>, value: T) = liveData.setValueSafe(value)

/** Same as [setValueSafe], for page states. */
fun <T> postState(liveData: MutableLiveData<T>, value: T) = liveData.setValueSafe(value)

/** Observes while [owner] lives, passing on only the values that [predicate] accepts. */
fun <T> LiveData<T>.observeWithFilter(owner: LifecycleOwner, predicate: (T) -> Boolean, onChanged: (T) -> Unit) {
    observe(owner, Observer { if (predicate(it)) onChanged(it) })
}

/** Whether the activity is at least started (on screen). */
fun isActivityVisible(activity: Activity): Boolean =
    (activity as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED)
        ?: AppFrontBackHelper.isInForeground

/**
 * Observes (forever) until the first value that [predicate] accepts, stops observing, then runs
 * [action] with that value; a value already held counts as the first one seen.
 */
fun <T> LiveData<T>.observeWhen(predicate: (T) -> Boolean, action: (T) -> Unit) {
    val observer = object : Observer<T> {
        override fun onChanged(value: T) {
            if (predicate(value)) {
                removeObserver(this)
                action(value)
            }
        }
    }
    observeForever(observer)
}

/** Sets [value] when it is given and differs from the current one. */
fun <T> MutableLiveData<T>.update(value: T?) {
    if (value != null && value != this.value) setValueSafe(value)
}

/** Keeps this mediator at [block] of the three sources' latest values, recomputed when any changes. */
fun <A, B, C, R> MediatorLiveData<R>.combineThree(
    a: LiveData<A>, b: LiveData<B>, c: LiveData<C>, block: (A?, B?, C?) -> R
): MediatorLiveData<R> {
    addSource(a) { value = block(it, b.value, c.value) }
    addSource(b) { value = block(a.value, it, c.value) }
    addSource(c) { value = block(a.value, b.value, it) }
    return this
}

/** Keeps this mediator at [block] of the two sources' latest values, recomputed when either changes. */
fun <A, B, R> MediatorLiveData<R>.combine(a: LiveData<A>, b: LiveData<B>, block: (A?, B?) -> R): MediatorLiveData<R> {
    addSource(a) { value = block(it, b.value) }
    addSource(b) { value = block(a.value, it) }
    return this
}

/** Sets the value at once on the main thread, posts it from any other thread. */
fun <T> androidx.lifecycle.MutableLiveData<T>.postOrSetValue(value: T) {
    if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) this.value = value else postValue(value)
}

/** Observes the changes after the value the live data holds now (that one is skipped). */
fun <T> LiveData<T>.observeSkippingFirst(owner: LifecycleOwner, onChanged: (T) -> Unit) {
    var skip = isInitialized
    observe(owner) { value ->
        if (skip) skip = false else onChanged(value)
    }
}
