package app.refresh.state

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.loading.LoadingTextState
import app.paging.LoadFragment
import app.paging.PagingViewModel
import app.skeleton.DisplayFlags
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.pelneren.moss.common.ui.list.component.RefreshView
import com.pelneren.moss.common.ui.list.component.RefreshViewDelegate

/**
 * Every RefreshView call is forwarded to one RefreshViewDelegate held per fragment instance.
 */
abstract class PagingFragment : LoadFragment(), RefreshView {

    private val refreshDelegate: RefreshViewDelegate = RefreshViewDelegate()

    /**
     * 子类可覆盖以提供 [DisplayFlags]，在 onViewCreated2 中传给 bindFragment。
     */
    open val pageSource: DisplayFlags? = null

    /**
     * Scoped to this fragment; getViewModel always returns this same lazily created instance.
     */
    private val viewModel by viewModels<PagingViewModel>()


    /**
     * The base setup runs first, then refresh binding reads pageSource once, so overrides must
     * return their flags by this point.
     */
    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        bindFragment(pageSource)
    }

    /**
     * The receiver is passed explicitly so the delegate binds against this fragment, not against
     * itself.
     */
    override fun PagingFragment.bindFragment(source: DisplayFlags?) {
        refreshDelegate.run { this@bindFragment.bindFragment(source) }
    }

    override fun getViewModel(): PagingViewModel {
        return viewModel
    }

    override fun getRefreshLayout(): SmartRefreshLayout? {
        return refreshDelegate.getRefreshLayout()
    }

    override fun getConfig(): DisplayFlags = refreshDelegate.getConfig()

    override fun getHeaderView(): View? = refreshDelegate.getHeaderView()

    override fun getFooterView(): View? = refreshDelegate.getFooterView()

    override fun onPullStateChanged(textView: TextView?, state: LoadingTextState) = refreshDelegate.onPullStateChanged(textView, state)

     override fun triggerRefresh() {
        refreshDelegate.triggerRefresh()
    }

    override fun finishRefreshing() {
        refreshDelegate.finishRefreshing()
    }

    override fun setHeaderBackground(transformColor: Int) {
        refreshDelegate.setHeaderBackground(transformColor)
    }

    override fun onLoadStateChanged(textView: TextView?, state: LoadingTextState) {
        refreshDelegate.onLoadStateChanged(textView, state)
    }

}
