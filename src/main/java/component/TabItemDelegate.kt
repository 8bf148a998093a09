package component

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.bean.VideoItem
import com.drakeet.multitype.ItemViewDelegate
import kotlin.reflect.KClass

/**
 * A tab of the detail page's image pager: the number of its picture, white while the picture shows
 * and grey otherwise; a tap tells the registered [Listener].
 */
class TabItemDelegate : ItemViewDelegate<TabItemDelegate.Item, TabItemDelegate.ViewHolder>() {

    /** One picture of an image item: [content] is the picture's own item, [image] its address. */
    class Item(val content: VideoItem) {
        val id: String get() = content.id
        val image: String get() = content.agentInfo?.coverUrl.orEmpty()
        val isSelected = MutableLiveData(false)
    }

    interface Listener {
        fun onTabClick(item: Item)
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var listener: Listener? = null

    fun registerListener(type: KClass<Listener>, listener: Listener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup) = ViewHolder(TextView(context).apply {
        setPadding(32, 16, 32, 16)
    })

    override fun onBindViewHolder(holder: ViewHolder, item: Item) {
        holder.text.text = (adapterItems.indexOf(item) + 1).toString()
        holder.text.setTextColor(if (item.isSelected.value == true) Color.WHITE else Color.GRAY)
        holder.text.setOnClickListener { listener?.onTabClick(item) }
    }
}
