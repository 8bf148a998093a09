package pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import list.ListItem

/** A ViewPager2 adapter of one fragment per item of [items], keyed by the items' ids. */
abstract class FragmentTabAdapter<T : ListItem>(fragment: Fragment, data: List<T>) : FragmentStateAdapter(fragment) {
    open var items: List<T> = data

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].id

    override fun containsItem(itemId: Long): Boolean = items.any { it.id == itemId }
}
