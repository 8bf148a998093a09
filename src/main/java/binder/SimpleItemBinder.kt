package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.drakeet.multitype.ItemViewBinder

/**
 * A list cell from one layout: [onCreate] runs once per cell (to set its binding), [onBind] for
 * each item shown in it.
 */
class SimpleItemBinder<T : Any>(
    private val itemLayoutId: Int,
    private val onCreate: Holder.() -> Unit,
    private val onBind: Holder.(T, List<Any>) -> Unit,
) : ItemViewBinder<T, SimpleItemBinder.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var binding: ViewBinding? = null
            private set

        fun setBinding(binding: ViewBinding) {
            this.binding = binding
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(itemLayoutId, parent, false)).apply(onCreate)

    override fun onBindViewHolder(holder: Holder, item: T) = holder.onBind(item, emptyList())
}
