/*
 * Empty-state row that centres its labels block inside whatever part of the row is currently
 * visible and fills in an optional title and subtitle. Binding posts this layout work to the main
 * handler rather than running it inline. When an item-click callback exists, it is attached to the
 * subtitle view when each holder is created.
 */
package list.binder

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.util.MainHandler
import app.refresh.state.ListAdapter
import com.pelneren.moss.common.util.R
import com.pelneren.moss.common.util.isValidText
import com.pelneren.moss.common.util.setMarginTop
import kotlin.math.max

open class EmptyItemBinder(
    val layoutId: Int = R.layout.item_empty,
    private val onItemClick: (() -> Unit)? = null
) : BaseItemBinder<EmptyItemBinder.EmptyItem, EmptyItemBinder.EmptyViewHolder>() {
    override fun onBindViewHolder(holder: EmptyViewHolder, item: EmptyItem) {
        // Layouts without an empty_content view skip both the centring and the text binding.
        val labels = holder.itemView.findViewById<View>(R.id.empty_content) ?: return
        // Posted rather than run inline, so measuring happens only after the current bind call has
        // returned.
        MainHandler.get().post { bindLabels(holder, labels, item) }
    }

    /**
     * 将 labels 在可见区域内垂直居中，并填充标题文本
     */
    private fun bindLabels(holder: EmptyViewHolder, labels: View, item: EmptyItem) {
        try {
            val view = holder.itemView
            val rect = Rect()
            view.getLocalVisibleRect(rect)
            labels.measure(0, 0)
            // For example, a 600 px visible height and 200 px labels give a 200 px top margin;
            // labels taller than the visible area get 0.
            val l = max(0, (rect.height() - labels.measuredHeight) / 2)
            labels.setMarginTop(l)
            // Text is replaced only when it is valid; otherwise the layout's own text stays.
            item.title?.let { if (it.isValidText()) view.findViewById<TextView>(R.id.empty_title)?.text = it }
            item.subtitle?.let { if (it.isValidText()) view.findViewById<TextView>(R.id.empty_subtitle)?.text = it }
        } catch (ignored: Exception) {
        }
    }

    private fun onClickItem(view: View) {
        onItemClick?.invoke()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        // No listener is set when there is no callback.
        onItemClick?.let { createCallback ->
            view.findViewById<View>(R.id.empty_subtitle)?.setOnClickListener { view -> onClickItem(view) }
        }
        return EmptyViewHolder(view)
    }

    open class EmptyItem(
        var title: String? = null,
        var subtitle: String? = null
    ) : ListAdapter.FooterItem {
        override val id: Long get() = hashCode().toLong()
    }

    class EmptyViewHolder(view: View) : BaseViewHolder<EmptyItem>(view)
}
