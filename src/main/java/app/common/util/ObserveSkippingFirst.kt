package app.common.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

/** Observes [owner]'s lifetime like observe, but leaves out the first value delivered (the one held when observing starts). */
fun <T> LiveData<T>.observeSkippingFirst(owner: LifecycleOwner, onChanged: (T) -> Unit) {
    var first = true
    observe(owner) { value ->
        if (first) first = false else onChanged(value)
    }
}
