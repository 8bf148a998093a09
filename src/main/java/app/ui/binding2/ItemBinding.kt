/*
 * Drives a list footer row from a callback item's visible and state LiveData. Assigning item moves
 * both observers from the old item to the new one. They are tied to the view's lifecycle owner, or
 * applied once when no owner is found. holder decides what a tap runs.
 */
package app.ui.binding2

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import app.refresh.state.LoadMoreFailedState
import app.refresh.state.LoadState
import com.pelneren.moss.common.util.R
import com.pelneren.moss.common.util.findLifecycleOwner
import list.binder.CallbackItemBinder

/**
 * Binding of layout item_callback: the footer shows while its item is visible, "Loading…" while
 * more loads and a retry after a failed load; a tap runs the holder's callback. [spacing] pads it.
 */
class ItemBinding private constructor(private val rootView: TextView) : ViewBinding {

    var spacing: Int = 0
        set(value) {
            field = value
            rootView.setPadding(value, value, value, value)
        }

    var holder: CallbackItemBinder.CallbackViewHolder? = null
        set(value) {
            field = value
            rootView.setOnClickListener { value?.invokeCallback() }
        }

    /**
     * Null counts as false here, so the row stays hidden until visible reports true.
     */
    private val visibleObserver = Observer<Boolean> { rootView.visibility = if (it == true) View.VISIBLE else View.GONE }
    private val stateObserver = Observer<LoadState> {
        rootView.setText(if (it is LoadMoreFailedState) R.string.list_footer_retry else R.string.list_footer_loading)
    }

    var item: CallbackItemBinder.CallbackItem? = null
        set(value) {
            // The old observers come off first, so a recycled row no longer follows the previous
            // item. Setting null stops right after this detaching.
            field?.visible?.removeObserver(visibleObserver)
            field?.state?.removeObserver(stateObserver)
            field = value
            value ?: return
            val owner = rootView.findLifecycleOwner()
            if (owner != null) {
                value.visible.observe(owner, visibleObserver)
                value.state.observe(owner, stateObserver)
            } else {
                // Without a lifecycle owner the values are read only once. An unset visible shows
                // the row, and an unset state leaves the text as it was.
                visibleObserver.onChanged(value.visible.value ?: true)
                value.state.value?.let { stateObserver.onChanged(it) }
            }
        }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): ItemBinding = ItemBinding(view as TextView)
    }
}
