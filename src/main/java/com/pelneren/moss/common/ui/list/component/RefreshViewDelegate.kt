/*
 * Implements RefreshView for a PagingFragment. registerRefreshView stores the fragment and the
 * preferred flags, then configures the SmartRefreshLayout in each new view the fragment gets. Pull
 * and load-more gestures go out through listeners to triggerRefresh and finishRefreshing, which
 * call the fragment's view model. The view model's loadState, loadBeforeEnabled and
 * loadMoreEnabled LiveData come back to close the header or footer and to turn the gestures on or
 * off. The lazy fields read the stored fragment, so registerRefreshView must run before any of
 * them is first read, because Kotlin's lazy keeps its first result, null included.
 */
package com.pelneren.moss.common.ui.list.component

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.R
import app.common.util.dp
import kotlin.math.pow
import app.skeleton.DisplayFlags
import app.refresh.state.PagingFragment

class RefreshViewDelegate : RefreshView {

  val tag = "RefreshViewDelegate"

  private var fragment: PagingFragment? = null

  private var initialConfig: DisplayFlags? = null

  /**
   * Defaults apply only when no flags were passed. Reading getConfig before registerRefreshView
   * locks in the defaults for good.
   */
  private val configLazy = lazy { initialConfig ?: DisplayFlags() }

  private val refreshLayoutLazy = lazy {
    fragment?.view?.findViewById<SmartRefreshLayout>(R.id.PagingFragmentSlimIdRefreshLayout)
  }

  /**
   * The header and the footer each inflate their own copy of the same loading layout. The
   * container is passed only for layout params and nothing is attached to it.
   */
  private val headerViewLazy = lazy {
    val container = fragment?.view as? ViewGroup
    container?.let {
      LayoutInflater.from(it.context)
        .inflate(R.layout.paging_fragment_loading, it, false)
        .also { view ->
          view.setPadding(0, 16f.dp, 0, 16f.dp)
        }
    }
  }

  private val footerViewLazy = lazy {
    val container = fragment?.view as? ViewGroup
    container?.let {
      LayoutInflater.from(it.context)
        .inflate(R.layout.paging_fragment_loading, it, false)
        .also { view ->
          view.setPadding(0, 16f.dp, 0, 16f.dp)
        }
    }
  }


  override fun getHeaderView(): View? = headerViewLazy.value

  override fun getFooterView(): View? = footerViewLazy.value

  /**
   * Forwards to the view model's onLoadMoreRequested. It is the handler for the footer's load-more
   * pull.
   */
  override fun finishRefreshing() {
    fragment?.viewModel?.onLoadMoreRequested()
  }

  override fun triggerRefresh() {
    if (getConfig().cacheable) {
      fragment?.viewModel?.loadBefore()
    } else {
      fragment?.viewModel?.pullToRefresh(false)
    }
  }

  override fun getRefreshLayout(): SmartRefreshLayout? = refreshLayoutLazy.value

  override fun setHeaderBackground(color: Int) {
    getHeaderView()?.setBackgroundColor(color)
  }

  override fun getConfig() = configLazy.value

  override fun PagingFragment.registerRefreshView(preferConfig: DisplayFlags?) {
    val f = this
    fragment = f
    initialConfig = preferConfig

    // The observer is scoped to the fragment, so it fires for each new view and with null when a
    // view is destroyed. Each pass sets up the layout in the current view. The inner observers
    // bind to that view's lifecycle, so they end with it.
    f.viewLifecycleOwnerLiveData.observe(f) { v ->
      if (v == null) {
        return@observe
      }

      f.view?.findViewById<SmartRefreshLayout>(R.id.PagingFragmentSlimIdRefreshLayout)
        ?.apply {

          setEnableOverScrollDrag(false)
          if (f.getConfig().animated) {

            val refreshHeader = f.getHeaderView()
            (refreshHeader?.parent as? ViewGroup)?.removeView(refreshHeader)
            val headerWrapper = object : RefreshHeaderWrapper(refreshHeader) {
              override fun getSpinnerStyle() = SpinnerStyle.Translate
            }
            setRefreshHeader(headerWrapper)

            setOnRefreshListener {
              f.triggerRefresh()
            }

            // The header can be dragged to at most twice its own height.
            setHeaderMaxDragRate(2f)

            f.viewModel.loadState.observe(f.viewLifecycleOwner) { state ->
              if (state?.shouldFinishRefresh() == true) {
                // 2^16 * 450 = 65536 * 450 = 29,491,200, within Int range.
                // The high 16 bits of finishRefresh's argument are the delay before the header
                // closes after the refresh ends; the low bits, 0, the delay before it finishes.
                finishRefresh(2.0.pow(16).toInt() * 450)
              }
              // Plays the header animation only, without calling the refresh listener, so
              // triggerRefresh does not run again.
              if (state?.shouldAutoRefresh() == true && f.getConfig().interactive) {
                this.autoRefreshAnimationOnly()
              }
            }

            // 设置加载之前能力
            if (f.getConfig().cacheable) {
              f.viewModel.loadBeforeEnabled.observe(f.viewLifecycleOwner) { enable ->
                setEnableRefresh(
                  enable == true && f.viewModel.loadBeforeEnabled.value == true
                )
              }
            }
            setEnableOverScrollBounce(false)
          } else {
            setEnableRefresh(false)
          }

          // 底部加载更多设置
          val footerView = f.getFooterView()
          (footerView?.parent as? ViewGroup)?.removeView(footerView)
          // The footer is installed only when the flags say visible and a footer view exists.
          // Otherwise load more is turned off.
          if (f.getConfig().visible && footerView != null) {
            setRefreshFooter(object : RefreshFooterWrapper(footerView) {
              // Set when getView runs. Before that, the safe calls below leave the text unchanged.
              private var footerText: TextView? = null

              override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
                when (newState) {
                  RefreshState.Loading -> {
                    footerText?.setText(ColorUtils.getString(R.string.Paging_fragment_state_loading))
                  }
                  RefreshState.LoadFinish -> {
                  }
                  else -> {}
                }
              }

              // A failed load swaps in the failure text, then returns the wrapper's own finish
              // delay.
              override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
                if (!success) {
                  footerText?.setText(ColorUtils.getString(R.string.Loading_fail))
                }
                return super.onFinish(refreshLayout, success)
              }

              override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

              override fun getView(): View {
                val innerView = super.getView()
                footerText = innerView.findViewById(R.id.Loading_text)
                return innerView
              }
            })

            setOnLoadMoreListener {
              f.finishRefreshing()
            }
            setFooterMaxDragRate(2f)

            f.viewModel.loadState.observe(f.viewLifecycleOwner) { state ->
              if (state?.shouldFinishLoadMore() == true) {
                this.finishLoadMore()
              }
            }

            // With retryable flags, load more stays enabled whatever the view model emits.
            f.viewModel.loadMoreEnabled.observe(f.viewLifecycleOwner) { enable ->
              if (f.getConfig().retryable) {
                setEnableLoadMore(true)
              } else {
                setEnableLoadMore(enable!!)
              }
            }

            // Loading more starts only from a deliberate pull. It does not start on reaching the
            // bottom, nor when the items do not fill the screen.
            setEnableAutoLoadMore(false)
            setEnableLoadMoreWhenContentNotFull(false)
          } else {
            setEnableLoadMore(false)
          }

        }
    }

  }

}
