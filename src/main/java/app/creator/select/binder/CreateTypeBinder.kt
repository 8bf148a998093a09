package app.creator.select.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.creation.CreateFlow
import app.generation.CreateParam2
import app.generation.CreateType
import com.drakeet.multitype.ItemViewBinder
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.common.util.asFragmentActivity
import event.EventModel
import service.ServiceLocator

/**
 * A row of the create-type picker: the type's name; a tap starts a new creation of that type
 * (login, the draft offer, then the create page) and closes the picker once the page opens.
 */
class CreateTypeBinder : ItemViewBinder<CreateTypeBinder.Item, CreateTypeBinder.ViewHolder>() {

    data class Item(val type: CreateType)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(CreatorRes.Ids.create_type_title)!!
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(CreatorRes.LayoutIds.createTypeItem, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: Item) {
        holder.title.setText(CreatorRes.StringIds.createTypeName(item.type))
        holder.itemView.setOnClickListener {
            val activity = it.context.asFragmentActivity() ?: return@setOnClickListener
            ServiceLocator.get(CreateFlow::class.java).startNewCreateProcess(
                CreateParam2(item.type), activity, EventModel("select_create_type_page")
            ) { activity.finish() }
        }
    }

    override fun getItemId(item: Item): Long = item.type.ordinal.toLong()
}
