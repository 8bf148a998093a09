/*
 * A hand-written data binding for the detail pager. Setting either variable marks the binding
 * dirty and requests a rebind, and executeBindings wires the pager once per page state. It
 * installs the refresh state's adapter and observes the list, feeding each PagingData update into
 * the adapter as a range notification. It also observes scroll requests and jumps to the requested
 * position without animation.
 */
package detail.binding

import android.annotation.SuppressLint
import android.view.View
import androidx.databinding.DataBindingComponent
import app.paging.PagingData
import app.paging.UpdateType
import com.pelneren.moss.business.detail.impl.R
import detail.list.DetailListViewModel
import detail.list.RefreshState

/**
 * Binds the detail pager (layout fragment_detail_list): the pager shows the page state's list
 * through the refresh state's adapter, and turns to the selected video's position.
 */
class DetailPagerBindingImpl(component: DataBindingComponent?, view: View) : DetailPagerBinding(
    component, view, 0,
    view.findViewById(R.id.PagingFragmentSlimIdRefreshLayout),
    view.findViewById(R.id.detail_view_pager),
) {
    private var dirty = true
    private var boundState: DetailListViewModel? = null

    init {
        setRootTag(view)
        invalidateAll()
    }

    override fun setPageState(pageState: DetailListViewModel?) {
        this.pageState = pageState
        invalidateAll()
    }

    override fun setRefreshState(refreshState: RefreshState?) {
        this.refreshState = refreshState
        invalidateAll()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirty }

    override fun invalidateAll() {
        synchronized(this) { dirty = true }
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun executeBindings() {
        synchronized(this) { dirty = false }
        // Binding waits until the page state, the refresh state and the lifecycle owner are all
        // present. An earlier call only clears dirty, and a later setPageState or setRefreshState
        // invalidates and runs it again.
        val state = pageState ?: return
        val host = refreshState ?: return
        val owner = lifecycleOwner ?: return
        // Each page state is wired once. A repeated executeBindings with the same state returns
        // here, so list and scroll updates are not delivered to duplicate observers.
        if (boundState === state) return
        boundState = state
        val adapter = host.pagerAdapter
        viewPager.adapter = adapter
        state.listState.observe(owner) { show(it) }
        // A negative position means there is no target. The current item is skipped so the pager
        // does not jump to where it already is.
        state.scrollState.observe(owner) { scroll ->
            if (scroll.position >= 0 && scroll.position != viewPager.currentItem) viewPager.setCurrentItem(scroll.position, false)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun show(data: PagingData) {
        val adapter = refreshState?.pagerAdapter ?: return
        adapter.items = data.data.filterIsInstance<app.detail.item.VideoDetailItemFragment.Item>()
        // The items are replaced before the notification is sent. For Append, the inserted range
        // is the last count items: with 12 items after appending 4, it notifies positions 8 to 11.
        when (val type = data.type) {
            is UpdateType.Append -> adapter.notifyItemRangeInserted(adapter.itemCount - type.count, type.count)
            is UpdateType.Prepend -> adapter.notifyItemRangeInserted(0, type.count)
            is UpdateType.Removed -> adapter.notifyItemRemoved(type.index)
            UpdateType.Replace -> adapter.notifyDataSetChanged()
        }
    }
}
