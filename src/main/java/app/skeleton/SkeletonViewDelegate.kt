/*
 * Shows a skeleton placeholder in a list fragment's container while the view model state is
 * LoadingState, and removes it for any other state. attach waits for the fragment's view lifecycle
 * owner, then ViewCreatedHandler subscribes SkeletonStateListener under that view's lifecycle.
 * FunctionObserver wraps these functions as LiveData observers.
 */
package app.skeleton

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.paging.LoadingState
import app.paging.UiState
import app.refresh.state.ListFragment
import com.pelneren.moss.common.ui.view.ListSkeletonView
import com.pelneren.moss.common.util.ViewUtils
import kotlin.jvm.internal.FunctionAdapter

class SkeletonViewDelegate : SkeletonHost {

    @JvmField
    var skeletonView: ListSkeletonView? = null

    override fun ListFragment.attach() {
        // Waits for the fragment's view before observing its state
        viewLifecycleOwnerLiveData.observe(this, FunctionObserver(ViewCreatedHandler(this)))
    }

    override fun getSkeletonView(): ListSkeletonView? = skeletonView

    class SkeletonStateListener(private val fragment: ListFragment) : (UiState?) -> Unit {
        private fun onStateChanged(it: UiState?) {
            if (it is LoadingState) {
                fragment.getSkeletonView()?.run {
                    // Detaching first avoids adding a view that already has a parent, which
                    // Android rejects, and lets repeated loading states reuse the same view.
                    ViewUtils.removeFromParent(this)
                    // -1 by -1 is MATCH_PARENT in both directions; if container is null nothing is
                    // added, yet the animator still starts.
                    fragment.container?.addView(this, ViewGroup.LayoutParams(-1, -1))
                    startAnimator()
                }
            } else {
                // Any non-loading state, including null, stops the animation and detaches the
                // skeleton.
                fragment.getSkeletonView()?.run {
                    cancelAnimator()
                    ViewUtils.removeFromParent(this)
                }
            }
        }

        override fun invoke(p1: UiState?) {
            onStateChanged(p1)
        }
    }

    class ViewCreatedHandler(private val fragment: ListFragment) : (LifecycleOwner?) -> Unit {

        private fun onViewCreated(it: LifecycleOwner?) {
            // A null owner means the fragment's view is gone, so no subscription is made.
            it?.let {

                fragment.viewModel.state.observe(fragment.viewLifecycleOwner, FunctionObserver(SkeletonStateListener(fragment)))
            }
        }

        override fun invoke(p1: LifecycleOwner?) {
            onViewCreated(p1)
        }

    }
}

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(o: T) {
        function(o)
    }


    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equality and hash follow the wrapped function, so two wrappers of one function count as the
     * same observer.
     */
    override fun equals(other: Any?): Boolean {
        return (other is Observer<*>) && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

}
