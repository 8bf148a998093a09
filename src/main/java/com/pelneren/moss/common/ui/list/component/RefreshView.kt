/*
 * Declares what a paging screen's refresh support must provide: header and footer views, the
 * SmartRefreshLayout, actions that start a refresh or a load, and display flags. The two state
 * callbacks do nothing by default.
 */
package com.pelneren.moss.common.ui.list.component

import com.scwang.smart.refresh.layout.constant.RefreshState
import android.view.View
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.skeleton.DisplayFlags
import app.refresh.state.PagingFragment

/**
 * 刷新视图能力.
 */
interface RefreshView {

  /**
   * 顶部刷新的view
   */
  fun getHeaderView(): View?

  /**
   * 触底刷新view
   */
  fun getFooterView(): View?

  /**
   * 下拉状态改变
   */
  fun onPullStateChanged(textView: TextView?, state: RefreshState) {
  }

  fun onLoadStateChanged(textView: TextView?, state: RefreshState) {
  }

  fun finishRefreshing()

  /**
   * 触发刷新
   */
  fun triggerRefresh()

  /**
   * 获取刷新Layout
   */
  fun getRefreshLayout(): SmartRefreshLayout?

  /**
   * 设置背景色
   */
  fun setHeaderBackground(color: Int)

  /**
   * 绑定fragment
   */
  fun PagingFragment.registerRefreshView(config: DisplayFlags? = null)

  /**
   * Display flags that decide which refresh features the registration turns on.
   */
  fun getConfig(): DisplayFlags
}
