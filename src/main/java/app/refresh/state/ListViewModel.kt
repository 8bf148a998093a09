/*
 * Owns one ListAdapter whose items mix header entries, data rows and footer entries, and applies
 * paging results and single-item edits to it. Each edit changes or copies the item list, assigns
 * it back to adapter.items, then sends the narrowest notify call it can. Header and footer changes
 * fall back to notifyDataSetChanged. Positions passed in are data positions, so they are offset by
 * getHeaderCount to get adapter positions. Removals post emptyConfig to state once no data rows
 * remain, while single inserts post ContentState.
 */
package app.refresh.state

import androidx.lifecycle.MutableLiveData
import app.common.util.postState
import app.paging.ContentState
import app.paging.PagingViewModel
import list.binder.TextItemBinder
import list.ListItem

abstract class ListViewModel : PagingViewModel() {

    /**
     * The adapter position that the fragment scrolls to whenever this changes; it starts at 0.
     */
    open val progress = MutableLiveData(0)
    /**
     * The adapter gets the paging base's load-more and load-before callbacks. Stable ids need
     * every item to keep the same id across rebinds, and TextItem rows are registered for every
     * subclass.
     */
    open val adapter = ListAdapter(onLoadAfter = loadMoreCallback, onLoadBefore = loadBeforeCallback).apply {
        setHasStableIds(true)
        register(TextItemBinder.TextItem::class.java, TextItemBinder())
    }

    /**
     * Based on getDataCount rather than the size of adapter.items, so header and footer entries
     * don't keep the empty view hidden.
     */
    override val emptyViewEnabled: Boolean
        get() = adapter.getDataCount() <= 0

    final override fun replaceList(data: List<ListItem>) {
        adapter.items = data
        adapter.notifyDataSetChanged()
    }

    override fun appendList(result: List<ListItem>) {
        // Changes the adapter's own list in place; if that list is not a MutableList, the page is
        // dropped without a notify.
        val items = adapter.items as? MutableList<Any> ?: return
        // New rows go before the first footer, or at the end if there is none; for example,
        // [header, a, b, footer] gives index 3.
        val index = items.indexOfFirst { it is ListAdapter.FooterItem }.takeIf { it > -1 } ?: items.size
        items.addAll(index, result)
        adapter.notifyItemRangeInserted(index, result.size)
    }

    override fun insertListBefore(result: List<ListItem>) {
        val items = adapter.items as? MutableList<Any> ?: return
        // New rows go right after the last header; with no header, indexOfLast returns -1, so the
        // index is 0.
        val index = items.indexOfLast { it is ListAdapter.HeaderItem } + 1
        items.addAll(index, result)
        adapter.notifyItemRangeInserted(index, result.size)
    }

    /**
     * Keeps only incoming items whose id matches no current adapter item; two incoming items that
     * share an id are both kept.
     */
    override fun distinctNewItems(data: List<ListItem>): List<ListItem> {
        val distinctList = mutableListOf<ListItem>()
        data.forEach { newItem ->
            val find = adapter.items.firstOrNull { (it as ListItem).id == newItem.id }
            if (find == null) {
                distinctList.add(newItem)
            }
        }
        return distinctList
    }

    fun addFooter(item: ListAdapter.FooterItem) {
        adapter.getFooters().add(item)
        // items is reassigned to itself so its setter runs again after the footer collection has
        // changed.
        adapter.items = adapter.items
        adapter.notifyDataSetChanged()
    }

    fun addHeader(item: ListAdapter.HeaderItem) {
        // A header that is already present is ignored; addFooter makes no such check.
        if (adapter.getHeaders().contains(item)) {
            return
        }
        adapter.getHeaders().add(item)
        adapter.items = adapter.items
        adapter.notifyDataSetChanged()
    }

    fun insertItem(index: Int, item: ListItem) {
        // With 2 headers, data index 0 becomes adapter position 2.
        val globalPosition = index + adapter.getHeaderCount()
        val items = adapter.items.toMutableList()
        items.add(globalPosition, item)
        adapter.items = items
        adapter.notifyItemInserted(globalPosition)
        // Switches the page back to content, for example when it was showing the empty state
        // before this insert.
        postState(state, ContentState())
    }

    fun appendItem(item: ListItem) {
        val items = adapter.items
        // Uses the same before-first-footer rule as appendList, but works on a copy instead of the
        // live list.
        val index = items.indexOfFirst { it is ListAdapter.FooterItem }.takeIf { it > -1 } ?: items.size
        val mutList = adapter.items.toMutableList()
        mutList.add(index, item)
        adapter.items = mutList
        adapter.notifyItemInserted(index)
        postState(state, ContentState())
    }

    fun removeHeader(item: ListAdapter.HeaderItem) {
        adapter.getHeaders().remove(item)
        adapter.items = adapter.items
        adapter.notifyDataSetChanged()
    }

    fun removeItemById(id: Long) {
        // Only ListItem entries can match, and only the first one with this id is removed.
        val the = adapter.items.firstOrNull { it is ListItem && it.id == id }
        the?.let { removeItem(it) }
    }

    fun removeItem(item: Any) {
        val index = adapter.items.indexOf(item)
        if (index == -1) {
            return
        }
        var requireDataSetChanged = false
        val list = adapter.items.toMutableList()
        list.removeAt(index)
        if (list.size > 0) {
            // drop the placeholders when nothing else is left
            val currentItemCount = list.count { it == loadMoreFooter }
            // For example, if only [loadMoreFooter] is left after the removal, the count of 1
            // equals the size of 1, so the list is cleared and a full refresh replaces the
            // single-row notify.
            if (currentItemCount == list.size) {
                list.removeIf { it == loadMoreFooter }
                requireDataSetChanged = true
            }
        }
        adapter.items = list
        if (requireDataSetChanged) {
            adapter.notifyDataSetChanged()
        } else {
            // index was taken before the removal, so it is the adapter position of the row that
            // was removed.
            adapter.notifyItemRemoved(index)
        }
        if (emptyViewEnabled) {
            postState(state, emptyConfig)
        }
    }

    fun removeItems(items: List<Any>) {
        if (items.isEmpty()) {
            return
        }
        val list = adapter.items.toMutableList()
        // removeAll drops every entry equal to any given item; because the removed positions can
        // be scattered, a full refresh is always sent.
        list.removeAll(items)
        if (list.size > 0) {
            // drop the placeholders when nothing else is left
            val currentItemCount = list.count { it == loadMoreFooter }
            if (currentItemCount == list.size) {
                list.removeIf { it == loadMoreFooter }
            }
        }
        adapter.items = list
        adapter.notifyDataSetChanged()
        if (emptyViewEnabled) {
            postState(state, emptyConfig)
        }
    }

    fun moveItem(originItem: ListItem, newPosition: Int) {
        // newPosition may equal getDataCount, which means one past the last data row.
        if (newPosition < 0 || newPosition > adapter.getDataCount()) {
            return
        }
        val globalPosition = newPosition + adapter.getHeaderCount()
        // The old index is captured before the removal for notifyItemMoved. For example, with 1
        // header, an item at position 1 moved to data position 3 gets globalPosition 4, is
        // inserted at 4 in the shortened list, and the call is notifyItemMoved(1, 4).
        val currentIndex = adapter.items.indexOf(originItem)
        if (currentIndex == -1) {
            return
        }
        val list = adapter.items.toMutableList()
        list.remove(originItem)
        list.add(globalPosition, originItem)
        adapter.items = list
        adapter.notifyItemMoved(currentIndex, globalPosition)
    }

    fun replaceItem(originItem: ListItem, newItem: ListItem) {
        val currentIndex = adapter.items.indexOf(originItem)
        if (currentIndex == -1) {
            return
        }
        val list = adapter.items.toMutableList()
        // remove drops the first equal entry, which is the one at currentIndex, so newItem takes
        // that same slot and only that row is rebound.
        list.remove(originItem)
        list.add(currentIndex, newItem)
        adapter.items = list
        adapter.notifyItemChanged(currentIndex)
    }

    companion object {
        const val TAG2 = "ListViewModel"
    }
}
