/*
 * Keeps a tab view's icon, title and count badge in step with a BaseTab's live data. Call
 * setLifecycleOwner before setModel, because setModel subscribes only when an owner is set.
 * executePendingBindings then paints the current values through the same observers and sets the
 * title, which nothing observes.
 */
package home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.home.impl.R
import home.tab.BaseTab

/**
 * Binding of layout tab_layout: the tab's icon follows model.selected (icon / selectedIcon), its
 * title is model.title, and the count badge shows model.countText when model.count is above 0.
 */
class TabLayoutBinding private constructor(
    private val root: View,
    val tabIcon: ImageView,
    val tabTitle: TextView,
    val tabCount: TextView
) : ViewBinding {

    private var lifecycleOwner: LifecycleOwner? = null
    private var model: BaseTab? = null

    /**
     * A null selection counts as unselected. The icon swaps only while a model is set, but the
     * selected flags change either way.
     */
    private val selectedObserver = Observer<Boolean> { selected ->
        model?.let { tabIcon.setImageDrawable(if (selected == true) it.selectedIcon else it.icon) }
        tabIcon.isSelected = selected == true
        tabTitle.isSelected = selected == true
    }

    /**
     * Null counts as 0: a count of 3 shows the badge, and 0 or less hides it.
     */
    private val countObserver = Observer<Int> { count ->
        tabCount.visibility = if ((count ?: 0) > 0) View.VISIBLE else View.GONE
    }

    private val countTextObserver = Observer<String> { tabCount.text = it }

    override fun getRoot(): View = root

    fun setLifecycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
    }

    fun setModel(model: BaseTab) {
        // Detaching from the previous tab first stops its changes from still painting this view
        // after a swap.
        this.model?.let { old ->
            old.selected.removeObserver(selectedObserver)
            old.count.removeObserver(countObserver)
            old.countText.removeObserver(countTextObserver)
        }
        this.model = model
        // Without an owner the model is kept but not observed, and a later setLifecycleOwner call
        // does not subscribe it.
        val owner = lifecycleOwner ?: return
        model.selected.observe(owner, selectedObserver)
        model.count.observe(owner, countObserver)
        model.countText.observe(owner, countTextObserver)
    }

    fun executePendingBindings() {
        val model = model ?: return
        tabTitle.text = model.title
        selectedObserver.onChanged(model.selected.value ?: false)
        countObserver.onChanged(model.count.value ?: 0)
        tabCount.text = model.countText.value ?: ""
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TabLayoutBinding {
            // Inflating unattached and then adding by hand makes the returned root the tab view,
            // not the parent.
            val root = inflater.inflate(R.layout.tab_layout, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(root: View): TabLayoutBinding = TabLayoutBinding(
            root,
            root.findViewById<ImageView>(R.id.tab_icon)!!,
            root.findViewById<TextView>(R.id.tab_title)!!,
            root.findViewById<TextView>(R.id.tab_count)!!
        )
    }
}
