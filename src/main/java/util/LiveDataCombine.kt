package util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/** Makes this mediator hold [block] of the sources' current values, recomputed whenever either changes. */
fun <A, B, R> MediatorLiveData<R>.combineFour(a: LiveData<A>, b: LiveData<B>, block: (A?, B?) -> R): MediatorLiveData<R> {
    addSource(a) { value = block(it, b.value) }
    addSource(b) { value = block(a.value, it) }
    return this
}

/** Sets the value again, so observers hear of a change made inside it (e.g. a list edited in place). */
fun <T> MutableLiveData<T>.notifyChanged() {
    value = value
}
