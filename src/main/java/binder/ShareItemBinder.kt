/*
 * Builds each row of the share panel's list: the inflated share_item root is used as the row's
 * TextView, labelled from a string resource for four share types or from the type's enum name
 * otherwise, and a tap hands the row's ShareItem to the click callback.
 */
package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.pelneren.moss.business.share.impl.R
import share2.ShareItem
import share2.ShareType

/** One share target of the share panel: its name, and [click] with its item when tapped. */
class ShareItemBinder(private val click: (ShareItem) -> Unit) : ItemViewBinder<ShareItemBinder.ShareItemRow, ShareItemBinder.ViewHolder>() {

    class ShareItemRow(val item: ShareItem)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.share_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: ShareItemRow) {
        /**
         * The cast requires share_item's root view to be a TextView; any other root throws
         * ClassCastException on the first bind.
         */
        val title = holder.itemView as TextView
        /**
         * Other types show their enum name lowercased with only the first letter raised,
         * underscores kept: a name like ABC_DEF shows "Abc_def".
         */
        title.text = when (item.item.shareType) {
            ShareType.MORE -> title.context.getString(R.string.share_more)
            ShareType.COPY_LINK -> title.context.getString(R.string.share_copy_link)
            ShareType.DOWN_LOAD -> title.context.getString(R.string.share_download)
            ShareType.REPORT -> title.context.getString(R.string.share_report)
            else -> item.item.shareType.name.lowercase().replaceFirstChar { it.uppercase() }
        }
        /**
         * The listener is set again on every bind, so a recycled row reports the item it now
         * shows.
         */
        title.setOnClickListener { click(item.item) }
    }
}
