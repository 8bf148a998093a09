/*
 * Builds a pull-to-refresh header for SmartRefreshLayout: a vertically centered column with a 16dp
 * icon and a 12sp caption 4dp below it, padded 12dp above and below. The refresh layout drives it
 * through the RefreshHeader callbacks. The start, release, finish and state-change callbacks only
 * log through Logger under one tag. The other callbacks are empty or return fixed values, so the
 * header looks the same in every pull state.
 */
package com.pelneren.moss.common.ui.list.component

import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.R
import app.common.util.dp
import log.Logger

class CommonRefreshHeader(context: Context) : LinearLayout(context), RefreshHeader {

  companion object {
    private const val TAG = "RefreshHeader"

    private fun describeStartAnimator(height: Int, maxDragHeight: Int): String {
      return "onStartAnimator height: $height, maxDragHeight: $maxDragHeight"
    }

    private fun describeFinish(success: Boolean): String {
      return "onFinish success: $success"
    }

    private fun describeReleased(height: Int, maxDragHeight: Int): String {
      return "onReleased height: $height, maxDragHeight: $maxDragHeight"
    }

    private fun describeStateChange(oldState: RefreshState, newState: RefreshState): String {
      return "onStateChanged oldState: $oldState, newState: $newState"
    }
  }

  init {
    setPadding(0, 12f.dp, 0, 12f.dp)
    orientation = VERTICAL
    gravity = Gravity.CENTER


    // Header image
    val animDrawable = ColorUtils.getDrawable(R.drawable.refresh_header_icon)
    ImageView(context).apply {
      setImageDrawable(animDrawable)
      addView(this, ViewGroup.LayoutParams(16f.dp, 16f.dp))
    }

    // Header text
    TextView(context).apply {
      text = ColorUtils.getString(R.string.refresh_header_text)
      textSize = 12f
      setTextColor(ColorUtils.getColor(R.color.refresh_header_text_color))
      // Margin layout params carry the 4dp top margin that spaces the caption below the icon
      // inside the vertical LinearLayout.
      addView(this, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
        it.topMargin = 4f.dp
      })
    }
  }

  /**
   * Translate makes the header slide down together with the content as it is pulled, rather than
   * stay fixed behind it.
   */
  override fun getSpinnerStyle() = SpinnerStyle.Translate

  /**
   * Colors pushed from the refresh layout are ignored, so the caption keeps the color it took from
   * its resource.
   */
  override fun setPrimaryColors(vararg colors: Int) {
    // DoNothing
  }

  override fun getView(): View = this

  override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    Logger.i(TAG) { describeStartAnimator(height, maxDragHeight) }
  }

  /**
   * The returned 500 is how many milliseconds the layout waits after a finished refresh before it
   * retracts the header.
   */
  override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
    Logger.i(TAG) { describeFinish(success) }
    return 500
  }

  override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    // DoNothing
  }

  /**
   * Both this and autoOpen report false: the header takes no part in horizontal drags and never
   * opens itself.
   */
  override fun isSupportHorizontalDrag() = false

  override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean) = false

  /**
   * Logs every transition with both the old and the new state.
   */
  override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
    Logger.i(TAG) { describeStateChange(oldState, newState) }
    when (newState) {
      RefreshState.PullDownToRefresh -> {

      }
      RefreshState.ReleaseToRefresh -> {

      }
      else -> {
        // DoNothing
      }
    }
  }

  override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    // DoNothing
  }

  override fun onMoving(
    isDragging: Boolean,
    percent: Float,
    offset: Int,
    height: Int,
    maxDragHeight: Int
  ) {
    // DoNothing
  }

  override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    Logger.i(TAG) { describeReleased(height, maxDragHeight) }
  }
  
}
