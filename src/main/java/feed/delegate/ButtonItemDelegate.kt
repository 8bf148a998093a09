/*
 * Supplies a list row holding only a button. The binder inflates the button layout and passes each
 * view holder the click callback given to the delegate. The layout binding gets the holder through
 * its viewHolder variable, so the layout can call performClick. The item carries no data, so its
 * id comes from its hashCode.
 */
package feed.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import list.ListItem
import com.pelneren.moss.business.feed.impl.FeedR
import feed.binding.ButtonBinding
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

class ButtonItemDelegate(
    private val onItemClick: () -> Unit
) : BaseItemBinder<ButtonItemDelegate.ButtonItem, ButtonItemDelegate.ButtonViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ButtonViewHolder {
        return ButtonViewHolder(
            inflater.inflate(FeedR.LayoutRes.button, parent, false),
            onItemClick = onItemClick
        )
    }

    class ButtonViewHolder(
        v: View,
        private val onItemClick: () -> Unit
    ) : BaseViewHolder<ButtonItem>(v) {

        val binding = ButtonBinding.bind(v)
            .apply { viewHolder = this@ButtonViewHolder }

        fun performClick() {
            onItemClick()
        }
    }

    /*
    * 按钮
    * */
    class ButtonItem : ListItem {
        override val id: Long
            get() = hashCode().toLong()
    }
}
