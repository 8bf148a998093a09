package impression

import android.view.View
import android.view.ViewTreeObserver
import app.analytics.Event
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ViewUtils
import java.lang.ref.WeakReference

/**
 * ImpressionChecker
 */
internal class ImpressionChecker private constructor(
    val item: ImpressionItem,
    val impressionManager: ImpressionManager,
    private val imprView: WeakReference<View>
) : ViewTreeObserver.OnPreDrawListener {

    /**
     * Returning true never cancels the draw, so the check runs on every pre-draw pass.
     */
    override fun onPreDraw(): Boolean {
        checkImpression()
        return true
    }

    /**
     * Check whether is impression
     */
    private fun checkImpression() {
        // Visible is set before reporting, so a bound item reports at most once.
        if(item.isVisible()) {
            return
        }
        // The manager sets this to its paused flag, so paused items never report.
        if(item.isTracked()) {
            return
        }
        if (item.isReportable()) {
            imprView.get()?.let { view ->
                if (ViewUtils.visibleRatio(view) > 0.2) {

                    item.setVisible(true)
                    item.onImpressed()

                    // Reports are deduplicated by start time across all items until the manager
                    // resets its tracker on destroy.
                    if (impressionManager.isTracked(item.getStartTime()).not()) {
                        impressionManager.track(item.getStartTime())

                        // With an empty event name the item is still marked visible and its start
                        // time tracked, but no event is logged.
                        if (item.getEventName().isNotEmpty()) {
                            Event(item.getEventName(), item.getParams()).trackView(imprView.get())
                        }
                    }
                }
            }
        }
    }

    /**
     * Unbind listener.
     *
     */
    fun unbind() {
        // If the view has been garbage-collected, there is nothing to detach. The checker stays
        // tagged on the view, so refresh can bind it again.
        imprView.get()?.let { view ->
            // Unbind listener
            view.viewTreeObserver.takeIf { it.isAlive }?.removeOnPreDrawListener(this)
        }
    }

    /**
     * Re-attaches and then checks at once, so a view already on screen can report without waiting
     * for the next draw.
     */
    fun refresh() {
        imprView.get()?.let { view ->
            view.attach(item, impressionManager)
        }
        checkImpression()
    }

    companion object {

        private fun View.setChecker(checker: ImpressionChecker?) {
            setTag(Anims.Id.impressionCheckerTag, checker)
        }

        fun View.getChecker(): ImpressionChecker? {
            return getTag(Anims.Id.impressionCheckerTag) as? ImpressionChecker
        }

        /**
         * Bind this view to listener of impression
         *
         * @param item      Impression item.
         * @param impressionManager Impression manager.
         */
        fun View.attach(item: ImpressionItem, impressionManager: ImpressionManager) {
            // Reuses the checker already tagged on the view, if it holds the same item and manager.
            val checker = getChecker()?.takeIf {
                it.item === item && it.impressionManager === impressionManager
            } ?: ImpressionChecker(
                item,
                impressionManager,
                WeakReference(this)
            )
            // With a dead observer nothing is registered and the tag is left unchanged.
            viewTreeObserver.takeIf { it.isAlive }?.let { observer ->
                // First, remove the old listener from the observer to avoid adding duplicate.
                observer.removeOnPreDrawListener(getChecker())
                // Then, add to the observer.
                observer.addOnPreDrawListener(checker)
                setChecker(checker)
            }
        }

        /**
         * Unbind this view.
         */
        fun View.detach() {
            // Remove from OnPreDrawListener.
            viewTreeObserver.takeIf { it.isAlive }?.let {
                it.removeOnPreDrawListener(getChecker())
            }
            // The tag is cleared even when the observer is no longer alive.
            setChecker(null)
        }
    }
}
