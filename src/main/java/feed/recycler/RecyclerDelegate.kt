package feed.recycler

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.refresh.state.ListFragment

/** Lays a feed out as the two-column staggered grid its full-span rows expect. */
class RecyclerDelegate : FeedListBinder {
    override fun ListFragment.bindRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }
}
