/*
 * Shows a folder row. Setting item only stores it; executePendingBindings puts it on screen. The
 * title follows titleLive while a lifecycle owner is set, and the previously followed item is
 * unfollowed first so a reused row takes no titles from an old folder.
 */
package feed.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.feed.impl.R
import com.pelneren.moss.common.util.loadImage
import feed.delegate.ListItemDelegate

/**
 * Binding of layout feed_list_item: the folder's cover, its title (followed while [lifecycleOwner]
 * is set) and count; a tap is the holder's primary action, the more button its secondary one.
 */
class ListItemBinding private constructor(private val rootView: View) : ViewBinding {

    val cover: ImageView = rootView.findViewById<ImageView>(R.id.list_item_cover)!!
    val title: TextView = rootView.findViewById<TextView>(R.id.list_item_title)!!
    val badge: TextView = rootView.findViewById<TextView>(R.id.list_item_badge)!!

    var viewHolder: ListItemDelegate.ListItemViewHolder? = null
        set(value) {
            field = value
            rootView.setOnClickListener { value?.onPrimaryClick() }
            // The more button may be absent from the layout; in that case only the row tap is
            // wired.
            rootView.findViewById<View>(R.id.list_item_more)?.setOnClickListener { value?.onSecondaryClick() }
        }

    var lifecycleOwner: LifecycleOwner? = null

    var item: ListItemDelegate.ListItem? = null

    private var followed: ListItemDelegate.ListItem? = null
    private val titleObserver = Observer<String> { title.text = it }

    override fun getRoot(): View = rootView

    /** Shows the item set last. */
    fun executePendingBindings() {
        followed?.titleLive?.removeObserver(titleObserver)
        followed = null
        val item = item ?: return
        // The current value is written at once, so the title shows even with no lifecycle owner to
        // follow later changes.
        title.text = item.titleLive.value
        lifecycleOwner?.let { item.titleLive.observe(it, titleObserver); followed = item }
        badge.text = item.badge
        // An empty description is passed to loadImage as null rather than as an empty string.
        cover.loadImage(item.description.ifEmpty { null }, centerCop = true)
    }

    companion object {
        fun bind(view: View): ListItemBinding = ListItemBinding(view)
    }
}
