/*
 * Minimal tab view that only inflates the placeholder layout; it ignores the model, keeps no state
 * and does not react to selection.
 */
package home.tab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelneren.moss.business.home.impl.R

class PlaceholderTabView : TabContract.TabView {

    override fun createView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        // Not attached here; the caller adds the view to the container.
        return layoutInflater.inflate(R.layout.placeholder_tab, container, false)
    }

    override fun bind(model: TabContract.TabModel) {
        // empty
    }
}
