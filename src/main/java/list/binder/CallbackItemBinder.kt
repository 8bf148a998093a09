/*
 * Footer row that shows a visibility flag and a load state held in LiveData, and runs an optional
 * callback when invokeCallback is called. The binder passes its onAction into every holder it
 * creates. Each holder's data binding receives the holder itself and the item spacing at
 * construction, and receives the item on bind.
 */
package list.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import app.refresh.state.ListAdapter
import app.refresh.state.LoadMoreState
import app.refresh.state.LoadState
import app.ui.binding2.ItemBinding
import com.pelneren.moss.common.util.R
import com.pelneren.moss.common.util.itemSpacing

class CallbackItemBinder(
    val onAction: (() -> Unit)? = null
) : BaseItemBinder<CallbackItemBinder.CallbackItem, CallbackItemBinder.CallbackViewHolder>() {
    /**
     * Only the data binding receives the item; the base steps that set container and call bindItem
     * do not run here.
     */
    override fun onBindViewHolder(holder: CallbackViewHolder, item: CallbackItem) {
        holder.binding.item = item
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CallbackViewHolder {
        val itemView = inflater.inflate(R.layout.item_callback, parent, false)
        return CallbackViewHolder(view = itemView, callback = onAction)
    }

    class CallbackItem : ListAdapter.FooterItem {
        /**
         * CallbackItem does not override hashCode, so every instance gets its own identity-based
         * id.
         */
        override val id: Long get() = hashCode().toLong()

        /**
         * 是否显示此项，默认显示
         */
        var visible = MutableLiveData(true)

        /**
         * 当前状态，默认 [LoadMoreState.instance]
         */
        var state = MutableLiveData<LoadState>(LoadMoreState.instance)

    }

    class CallbackViewHolder(
        view: View,
        val callback: (() -> Unit)?
    ) : BaseViewHolder<CallbackItem>(view) {
        /**
         * The binding is created once per holder from the inflated view and is reused across
         * rebinds.
         */
        val binding = ItemBinding.bind(itemView)

        init {
            binding.spacing = itemView.itemSpacing()
            binding.holder = this
        }

        fun invokeCallback() {
            callback?.invoke()
        }
    }
}
