/*
 * Joins LoadFragment to the RefreshView interface by forwarding each refresh method here to one
 * RefreshViewDelegate created with the fragment. Setup runs through onViewCreated2, which
 * registers the refresh view once with pageSource after the base setup. The layout, header, footer
 * and state calls then act on whatever the delegate holds.
 */
package app.refresh.state

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.scwang.smart.refresh.layout.constant.RefreshState
import app.paging.LoadFragment
import app.paging.PagingViewModel
import app.skeleton.DisplayFlags
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.pelneren.moss.common.ui.list.component.RefreshView
import com.pelneren.moss.common.ui.list.component.RefreshViewDelegate

abstract class PagingFragment : LoadFragment(), RefreshView {

    private val refreshDelegate: RefreshViewDelegate = RefreshViewDelegate()

    /**
     * 子类可覆盖以提供 [DisplayFlags]，在 onViewCreated2 中传给 registerRefreshView。
     */
    open val pageSource: DisplayFlags? = null

    /**
     * Scoped to this fragment; always this same lazily created instance.
     */
    override val viewModel: PagingViewModel by viewModels()


    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // pageSource is read only here, so a subclass must return its flags by this point; a null
        // value is passed on as is.
        registerRefreshView(pageSource)
    }

    override fun PagingFragment.registerRefreshView(config: DisplayFlags?) {
        // run makes the delegate the dispatch receiver, so this fragment becomes the extension
        // receiver of the delegate's own registerRefreshView.
        refreshDelegate.run { this@registerRefreshView.registerRefreshView(config) }
    }

    override fun getRefreshLayout(): SmartRefreshLayout? {
        return refreshDelegate.getRefreshLayout()
    }

    override fun getConfig(): DisplayFlags = refreshDelegate.getConfig()

    override fun getHeaderView(): View? = refreshDelegate.getHeaderView()

    override fun getFooterView(): View? = refreshDelegate.getFooterView()

    override fun onPullStateChanged(textView: TextView?, state: RefreshState) = refreshDelegate.onPullStateChanged(textView, state)

     override fun triggerRefresh() {
        refreshDelegate.triggerRefresh()
    }

    override fun finishRefreshing() {
        refreshDelegate.finishRefreshing()
    }

    override fun setHeaderBackground(transformColor: Int) {
        refreshDelegate.setHeaderBackground(transformColor)
    }

    override fun onLoadStateChanged(textView: TextView?, state: RefreshState) {
        refreshDelegate.onLoadStateChanged(textView, state)
    }

}
