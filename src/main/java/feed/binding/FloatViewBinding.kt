/*
 * Binds the floating bubble's two panels to two page indicators, copying each indicator's
 * pageLabel into its panel's label. The fragment serves as the lifecycle owner, and observe does
 * nothing until a fragment is set. Each observer is a single field, so it is removed before it is
 * added again and before its indicator is swapped.
 */
package feed.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.home.floatview.PageIndicator
import com.pelneren.moss.business.feed.impl.R
import feed.home.HomeFeedFragment

/**
 * The floating task bubble (layout float_view): two panels, the video tasks' progress and the image
 * tasks' progress, each showing its indicator's "finished/total" label while the fragment is set.
 */
class FloatViewBinding private constructor(private val rootView: View) {
    /** The primary (video) panel. */
    class PanelBinding(val root: View) {
        val label: TextView = root.findViewById<TextView>(R.id.float_panel_label)!!
    }

    val root: View get() = rootView
    val primaryIndicatorBinding = PanelBinding(rootView.findViewById<View>(R.id.float_primary_panel)!!)
    val secondaryIndicatorBinding = PanelBinding(rootView.findViewById<View>(R.id.float_secondary_panel)!!)

    /**
     * Kept as fields so that the same instance can later be removed from an old indicator's
     * LiveData.
     */
    private val primaryLabel = Observer<String> { primaryIndicatorBinding.label.text = it }
    private val secondaryLabel = Observer<String> { secondaryIndicatorBinding.label.text = it }

    var primaryIndicator: PageIndicator? = null
        set(value) {
            // Detaches from the replaced indicator first, so its label no longer writes to this
            // panel.
            field?.pageLabel?.removeObserver(primaryLabel)
            field = value
            observe()
        }

    var secondaryIndicator: PageIndicator? = null
        set(value) {
            field?.pageLabel?.removeObserver(secondaryLabel)
            field = value
            observe()
        }

    var fragment: HomeFeedFragment? = null
        set(value) {
            field = value
            observe()
        }

    private fun observe() {
        val owner = fragment ?: return
        // Removing before observing keeps one registration per LiveData, even when observe runs
        // several times.
        primaryIndicator?.pageLabel?.apply { removeObserver(primaryLabel); observe(owner, primaryLabel) }
        secondaryIndicator?.pageLabel?.apply { removeObserver(secondaryLabel); observe(owner, secondaryLabel) }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): FloatViewBinding =
            FloatViewBinding(inflater.inflate(R.layout.float_view, null, false))
    }
}
