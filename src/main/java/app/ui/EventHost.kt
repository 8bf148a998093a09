/*
 * Finds the nearest ViewModelHost for a view, fragment or activity, and stores an EventModel as a
 * parcelable extra in intents and bundles under one shared key. Fragments climb through their
 * parents, while an activity checks itself and then searches its fragments depth-first.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import event.EventModel
import com.pelneren.moss.common.util.findHostFragment
import com.pelneren.moss.common.util.fragmentManagerOrNull

fun View.findEventHost(): ViewModelHost<*>? {
    return findHostFragment()?.findEventHost()
}

fun Fragment.findEventHost(): ViewModelHost<*>? {
    if (this is ViewModelHost<*>) return this
    // Recursion stops with null at a fragment that has no parent, so a host is found only among
    // this fragment and its ancestors.
    val parent = parentFragment?: return null
    return parent.findEventHost()
}

fun Activity.findEventHost(
    test: ((ViewModelHost<*>) -> Boolean)? = null
): ViewModelHost<*>? {
    if (this is ViewModelHost<*>) {
        if (test == null || test(this)) {
            return this
        }
    }
    // This is reached when the activity is not a host or fails the test; the first fragment
    // subtree that yields a host wins.
    return fragmentManagerOrNull()?.fragments?.firstNotNullOfOrNull { it.searchEventHost(test) }
}

fun Fragment.searchEventHost(
    test: ((ViewModelHost<*>) -> Boolean)? = null
): ViewModelHost<*>? {
    // A fragment that is not added is skipped with its whole subtree, since childFragmentManager
    // cannot be used before the fragment is attached.
    if (!isAdded) return null
    // An invisible or rejected host is not returned, but its children are still searched.
    if (isVisible && this is ViewModelHost<*> && (test == null || test(this))) {
        return this
    }
    return childFragmentManager.fragments.firstNotNullOfOrNull { it.searchEventHost(test) }
}

const val EVENT_PARAMS_KEY = "\$inspo_event_params_model_key"

val Intent.eventParams: EventModel?
    get() = getParcelableExtra(EVENT_PARAMS_KEY)

@JvmName("readEventParams")
fun Intent.getEventParams(): EventModel? = eventParams

fun Intent.setEventParams(model: EventModel) {
    putExtra(EVENT_PARAMS_KEY, model)
}

@JvmName("putEventParamsInto")
fun putEventParams(bundle: Bundle, eventParams: EventModel?) = bundle.putEventParams(eventParams)

fun Bundle.putEventParams(eventParams: EventModel?) {
    // A null model leaves the bundle unchanged, so any value already stored under the key stays.
    eventParams ?: return
    putParcelable(EVENT_PARAMS_KEY, eventParams)
}
