/*
 * Shows a date header whose check follows two LiveData values of the bound item: page mode decides
 * whether the check shows, and selected decides its colour. Setting item first drops the observers
 * of the previous item, so a reused row never reacts to an old item.
 */
package feed.binding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import app.feed.asset.PageMode
import app.feed.binder.SettingItemBinder
import com.pelneren.moss.business.feed.impl.R

/** Binding of layout asset_date_item: the date, and in selection mode the check that selects the date. */
class DateBinding private constructor(private val rootView: View) : ViewBinding {

    val tvDate: TextView = rootView.findViewById<TextView>(R.id.tv_date)!!
    val tvDateCheck: TextView = rootView.findViewById<TextView>(R.id.tv_date_check)!!

    var viewHolder: SettingItemBinder.DateViewHolder? = null
        set(value) {
            field = value
            tvDateCheck.setOnClickListener { value?.invokeSelectClick() }
        }

    var lifecycleOwner: LifecycleOwner? = null

    private val unbinds = mutableListOf<() -> Unit>()

    var item: SettingItemBinder.DateItem? = null
        set(value) {
            field = value
            // Runs the removal recorded by follow for each observer of the earlier item before the
            // new one is bound; setting null only clears them.
            unbinds.forEach { it() }
            unbinds.clear()
            value ?: return
            tvDate.text = value.dateStr
            follow(value.pageMode) { tvDateCheck.visibility = if (it == PageMode.Selection) View.VISIBLE else View.GONE }
            follow(value.selected) {
                // Only true shows the link colour; a null or false selection shows secondary text
                // colour.
                tvDateCheck.setTextColor(rootView.context.getColor(if (it == true) R.color.link else R.color.secondary_text))
            }
        }

    private fun <T> follow(data: LiveData<T>, apply: (T?) -> Unit) {
        val observer = Observer<T> { apply(it) }
        val owner = lifecycleOwner
        // Without a lifecycle owner the observer stays registered forever, so the removal stored
        // below is the only thing that detaches it.
        if (owner != null) data.observe(owner, observer) else data.observeForever(observer)
        unbinds += { data.removeObserver(observer) }
    }

    fun executePendingBindings() {}

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): DateBinding = DateBinding(view)
    }
}
