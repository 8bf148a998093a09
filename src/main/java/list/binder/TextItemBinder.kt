/*
 * Single text row whose text always comes from the binder's count resource through
 * ColorUtils.resolveText, never from the item itself.
 */
package list.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.R
import list.ListItem

/**
 * [TextItemBinder]
 *
 * @param count 文本资源，显示为 ColorUtils.resolveText(count)
 */
class TextItemBinder(
    val layoutId: Int = R.layout.item_text,
    val count: Int = R.string.default_text
) : BaseItemBinder<TextItemBinder.TextItem, TextItemBinder.TextViewHolder>() {
    override fun onBindViewHolder(holder: TextViewHolder, item: TextItem) {
        // Every bound item shows the same text, since TextItem carries no data of its own.
        holder.itemView.findViewById<TextView>(R.id.text)?.text = ColorUtils.resolveText(count)
    }
    /**
     * If the inflated layout has no TextView with id text, binding leaves the row unchanged.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TextViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        return TextViewHolder(view)
    }
    class TextItem : ListItem {
        /**
         * This is a fixed constant, so every TextItem instance shares the same id.
         */
        override val id: Long
            get() = 0x4E00E12CL
    }
    class TextViewHolder(view: View) : BaseViewHolder<TextItem>(view)
}
