/*
 * Wraps the asset feed layout. It looks up the grid and the four filter tabs once, sends tab taps
 * to the fragment's selectFilter, and recolours the tabs from the model's sourceFilter.
 * Observation starts only after both viewModel and lifecycleOwner are set, in either order,
 * because each setter calls observe and observe returns until both are present.
 */
package feed.binding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.feed.asset.AssetFeedFragment
import app.feed.asset.AssetFeedModel
import app.feed.asset.FolderScope
import com.pelneren.moss.business.feed.impl.R

/** Binding of layout asset_feed: the filter tabs (the chosen one lit) and the grid. */
class AssetFeedFragmentBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById<RecyclerView>(R.id.q7)!!
    /**
     * One tab per scope, so both the click wiring and the colour pass go from tab to scope without
     * looking up ids again.
     */
    private val filters = mapOf(
        FolderScope.All to rootView.findViewById<TextView>(R.id.filter_all)!!,
        FolderScope.Image to rootView.findViewById<TextView>(R.id.filter_image)!!,
        FolderScope.Video to rootView.findViewById<TextView>(R.id.filter_video)!!,
        FolderScope.Template to rootView.findViewById<TextView>(R.id.filter_template)!!,
    )

    var viewModel: AssetFeedModel? = null
        set(value) {
            field = value
            observe()
        }

    var fragment: AssetFeedFragment? = null
        set(value) {
            field = value
            // Each listener holds the fragment given here, so with a null fragment the taps do
            // nothing.
            filters.forEach { (scope, view) -> view.setOnClickListener { value?.selectFilter(scope) } }
            // The template tab shows only when the fragment reports templates enabled; a null
            // fragment hides it.
            filters.getValue(FolderScope.Template).visibility = if (value?.isTemplateEnabled() == true) View.VISIBLE else View.GONE
        }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            observe()
        }

    override fun getRoot(): View = rootView

    private fun observe() {
        val model = viewModel ?: return
        val owner = lifecycleOwner ?: return
        // Only the tab equal to the current scope gets the link colour. For example, with Video
        // current, All, Image and Template turn to secondary text colour.
        model.sourceFilter.observe(owner) { current ->
            filters.forEach { (scope, view) ->
                view.setTextColor(rootView.context.getColor(if (scope == current) R.color.link else R.color.secondary_text))
            }
        }
    }

    companion object {
        fun bind(view: View): AssetFeedFragmentBinding = AssetFeedFragmentBinding(view)
    }
}
