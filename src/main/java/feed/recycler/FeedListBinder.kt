package feed.recycler

import androidx.recyclerview.widget.RecyclerView
import app.refresh.state.ListFragment

/** How a feed page lays out its list. */
interface FeedListBinder {
    fun ListFragment.bindRecyclerView(recyclerView: RecyclerView)
}
