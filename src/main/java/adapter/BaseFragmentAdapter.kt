package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** A pager adapter over a fixed list of [items], one page each. */
abstract class BaseFragmentAdapter<T>(fragment: Fragment, val items: List<T>) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = items.size
}
