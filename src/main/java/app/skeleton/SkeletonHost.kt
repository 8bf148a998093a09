package app.skeleton

import app.refresh.state.ListFragment
import com.pelneren.moss.common.ui.view.ListSkeletonView

/**
 * A list page that can show a skeleton (placeholder rows) while its first page loads.
 */
interface SkeletonHost {
    fun getSkeletonView(): ListSkeletonView?

    /** Starts showing the skeleton for the loading states of the fragment's view model. */
    fun ListFragment.attach()
}
