/*
 * Shows a list in a RecyclerView driven by the adapter that ListViewModel owns, with skeleton
 * placeholder handling passed on to SkeletonViewDelegate. When the view is created, onViewCreated2
 * attaches the shared adapter and detaches it when the view is destroyed. It then scrolls whenever
 * the view model's progress changes, adds edge spacing, and relays scroll state to listeners.
 * After that it lets the subclass bind item types and may start the first refresh. Subclasses tune
 * this through pageState, topSpacing and bottomSpacing, which must hold their values before the
 * view is created.
 */
package app.refresh.state

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.common.util.runOnceOnDestroy
import app.skeleton.SkeletonHost
import app.skeleton.SkeletonViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.common.ui.view.ListSkeletonView
import com.pelneren.moss.common.util.R
import com.pelneren.moss.common.util.isFragmentAlive
import com.pelneren.moss.common.util.runWhenResumed
import log.Logger

abstract class ListFragment : PagingFragment(), SkeletonHost {

    /**
     * Called on each view creation with the view model's adapter, after the RecyclerView wiring,
     * so subclasses register their item binders here.
     */
    abstract fun bindAdapter(adapter: MultiTypeAdapter)

    override fun getSkeletonView(): ListSkeletonView? {
        return this.skeletonHelper.getSkeletonView()
    }

    /**
     * Forwards the extension-receiver attach to the delegate's own attach for this same fragment.
     */
    override fun ListFragment.attach() {
        with(skeletonHelper) { this@attach.attach() }
    }

    private val viewModelLazy = this.viewModels<ListViewModel>()
    override val viewModel: ListViewModel
        get() = this.viewModelLazy.value

    private val skeletonHelper = SkeletonViewDelegate()

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // If the layout has no RecyclerView with this id, recyclerView stays null and the wiring
        // below is skipped, but bindAdapter and the auto refresh still run.
        this.recyclerView = (view.findViewById<RecyclerView?>(R.id.q7))?.also { recyclerView ->
            recyclerView.adapter = viewModel.adapter
            // The adapter lives in the view model and outlives the view, so it is detached when
            // the view's lifecycle ends and the destroyed RecyclerView is no longer attached to
            // it.
            viewLifecycleOwner.runOnceOnDestroy { recyclerView.adapter = null }

            // Each new progress value is an adapter position to jump to; for example, 12 scrolls
            // to the thirteenth row, with headers counted.
            viewModel.progress.observe(viewLifecycleOwner) {
                if (isFragmentAlive()) {
                    Logger.d(TAG) { "scrollToPosition:$it,itemCount:${(recyclerView.adapter as ListAdapter).itemCount}" }
                    recyclerView.scrollToPosition(it)
                }
            }

            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                @Deprecated("Deprecated in Java")
                override fun getItemOffsets(
                    outRect: Rect,
                    position: Int,
                    parent: RecyclerView
                ) {
                    // The first row gets topSpacing and the last row gets bottomSpacing; with 5
                    // items, position 4 matches itemCount minus 1. If the adapter is null, that
                    // branch compares against null and never matches.
                    when (position) {
                        0 -> {
                            outRect.top = topSpacing
                        }

                        parent.adapter?.itemCount?.minus(1) -> {
                            outRect.bottom = bottomSpacing
                        }

                        else -> {
                            outRect.top = 0
                            outRect.bottom = 0
                        }
                    }
                }
            })
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Every state other than idle, whether dragging or settling, counts as scrolling,
                // so onScrolling can fire more than once for one gesture.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollStateListeners.forEach { it.onIdle() }
                    } else {
                        scrollStateListeners.forEach { it.onScrolling() }
                    }
                }
            })

        }

        bindAdapter(viewModel.adapter)

        // autoRefresh gates the first load, and refreshOnFirstResume decides whether it waits
        // until the fragment is resumed or starts at once.
        if (pageState.autoRefresh) {
            if (pageState.refreshOnFirstResume) {
                runWhenResumed { viewModel.pullToRefresh(true) }
            } else {
                viewModel.pullToRefresh(true)
            }
        }
    }

    /**
     * Read inside onViewCreated2, so an override must be ready before the view is created.
     */
    open val pageState = RefreshStrategy()
    var recyclerView: RecyclerView? = null

    /** Told when the list stops scrolling or starts. */
    val scrollStateListeners = mutableListOf<ScrollStateListener>()
    /**
     * Used by the item decoration as extra space above the first row; the bottom value goes below
     * the last row.
     */
    open var topSpacing = 0
    open var bottomSpacing = 0
    open var emptyView2: View? = null

    companion object {
        const val TAG = "ListFragment"
    }
}
