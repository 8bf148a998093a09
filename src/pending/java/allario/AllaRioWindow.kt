/*
 * Shows a guide popup next to an anchor view, driven by a GuideConfig. show() builds and sizes the
 * content, waits until the app is in the foreground, then posts to the main thread to place the
 * popup by placement. A pre-draw pass recomputes the arrow offset. The single popupWindow field
 * holds the current popup, which makes show() a toggle: if a popup is held, it is dismissed and no
 * new one is shown.
 */
package allario

import android.content.Context
import android.transition.Fade
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.view.doOnPreDraw
import app.common.util.AppFrontBackHelper
import app.common.util.MainHandler
import app.common.util.dp
import app.ui.binding2.AllaRioBinding
import com.pelneren.moss.common.util.isAlive
import com.pelneren.moss.common.util.postToMainThread
import com.pelneren.moss.common.util.screenWidth
import com.pelneren.moss.common.util.updateHeight
import com.pelneren.moss.common.util.updateWidth
import log.Logger

/**
 * 引导弹窗, 对 PopupWindow 的封装, 按配置的位置显示在锚点视图附近.
 */
class AllaRioWindow {

    /**
     * Non-null from the end of show() until dismiss() runs or onDismissed clears it after its
     * delay.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Returns true only when a popup was held. Dismissing it also fires the dismiss listener set
     * in show().
     */
    fun dismiss(): Boolean {
        popupWindow?.let {
            it.dismiss()
            popupWindow = null
            return true
        }
        return false
    }

    fun show(anchor: View?, config: GuideConfig) {
        // With a null anchor nothing new is shown, but any held popup is still dismissed, because
        // dismiss() runs before the null check.
        if (dismiss() || anchor == null) return
        val context = anchor.context
        val popup = PopupWindow(context)
        popup.enterTransition = Fade()
        popup.exitTransition = Fade()
        popup.setBackgroundDrawable(null)
        val binding = AllaRioBinding.inflate(LayoutInflater.from(context))
        popup.contentView = binding.root
        popup.setOnDismissListener { onDismissed(config) }
        // The close button dismisses the PopupWindow directly, so the field is cleared later by
        // onDismissed. A content click goes through this wrapper's dismiss() and clears the field
        // at once.
        binding.closeButton.setOnClickListener { v -> onCloseClick(config, popup, v) }
        popup.contentView.setOnClickListener { view -> onContentClick(config, this, view) }
        // Runs before the first draw, when the arrow views have screen positions that layoutPopup
        // can read.
        popup.contentView.doOnPreDraw {
            layoutPopup(anchor, binding, config)
        }
        popup.isFocusable = false
        popup.isOutsideTouchable = true

        config.background?.let {
            if (it.isValid()) {
                var backgroundW = it.width.dp
                var backgroundH = it.height.dp
                val maxWidth = context.screenWidth() - 8.dp
                // The image is scaled to fit and keeps its aspect ratio. For example, 1200x600 px
                // with maxWidth 1000 becomes 1000x500.
                if (backgroundW > maxWidth) {
                    backgroundH = (maxWidth.toFloat() / backgroundW * backgroundH).toInt()
                    backgroundW = maxWidth
                }
                binding.backgroundIv.updateWidth(backgroundW)
                binding.backgroundIv.updateHeight(backgroundH)
            }
        }

        binding.bind(config)
        binding.refresh()
        // An unspecified measure gives the natural size, which showPopup uses to place the popup
        // before it is laid out.
        popup.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        AppFrontBackHelper.runWhenInForeground {
            showPopupDeferred(config, anchor, binding, popup, context)
        }
        // Set before the deferred show runs, so a show() call in that gap dismisses this popup
        // instead of adding a second one.
        popupWindow = popup
    }

    private fun onDismissed(config: GuideConfig) {
        Logger.info(TAG) {
            "dismiss"
        }
        config.dismissListener?.invoke()
        // The reference is cleared 300 ms later, not now, unless another popup is held by then.
        val dismissed = popupWindow
        MainHandler.get().postDelayed({ if (popupWindow === dismissed) popupWindow = null }, 300)
    }

    private fun showPopupDeferred(
        config: GuideConfig,
        anchor: View,
        binding: AllaRioBinding,
        popup: PopupWindow,
        context: Context
    ) {
        postToMainThread {
            showPopup(config, anchor, binding, popup, context)
        }
    }

    private fun showPopup(
        config: GuideConfig,
        anchor: View,
        binding: AllaRioBinding,
        popup: PopupWindow,
        context: Context
    ) {
        Logger.info(TAG) {
            "show"
        }
        when (config.placement) {
            Placement.TOP -> {
                val anchorLocation = boundsOnScreen(anchor)
                Logger.debug("xx") {
                    "anchorLocation: $anchorLocation, popupContentHeight: ${binding.root.measuredHeight}"
                }
                val popupContentHeight = binding.root.measuredHeight
                // Centres the popup over the anchor, then shifts it right by half the bottom
                // arrow's width. For example, anchor left 100 and width 200, popup 300 and arrow
                // 20 give 100+100-150+10 = 60.
                val x = anchorLocation.left + anchorLocation.width() / 2 - binding.root.measuredWidth / 2 + binding.arrowBottom.measuredWidth / 2
                popup.showAtLocation(
                    anchor,
                    Gravity.NO_GRAVITY,
                    x,
                    anchorLocation.top - popupContentHeight - config.offsetY
                )
                // 实际绘制高度与预先测量的高度相差较大时, 重新调整位置
                popup.contentView.doOnPreDraw {
                    val actualHeight = popup.contentView.measuredHeight
                    // Tolerates differences of up to 20 px. The update keeps x and moves y so the
                    // popup's bottom stays offsetY above the anchor's top.
                    if (Math.abs(actualHeight - popupContentHeight) > 20) {
                        Logger.debug("xx") { "go here" }
                        popup.update(
                            x,
                            anchorLocation.top - popup.contentView.measuredHeight - config.offsetY,
                            popup.contentView.measuredWidth,
                            popup.contentView.measuredHeight
                        )
                    }
                }
            }

            Placement.RIGHT -> {
                // y counts from the anchor's bottom edge. Moving up by half of the popup and
                // anchor heights combined lines up their vertical centres before offsetY is
                // applied.
                popup.showAsDropDown(
                    anchor,
                    config.offsetX + anchor.measuredWidth,
                    config.offsetY - (popup.contentView.measuredHeight + anchor.measuredHeight) / 2
                )
            }

            Placement.BOTTOM -> {
                // Centres the popup horizontally under the anchor. For example, a 300-wide popup
                // and a 200-wide anchor give x = offsetX - 50.
                popup.showAsDropDown(
                    anchor,
                    config.offsetX - (binding.root.measuredWidth - anchor.measuredWidth) / 2,
                    config.offsetY
                )
            }

            else -> {
                // Every other placement uses the same layout as BOTTOM.
                popup.showAsDropDown(
                    anchor,
                    config.offsetX - (binding.root.measuredWidth - anchor.measuredWidth) / 2,
                    config.offsetY
                )
            }
        }
        // A value of -1 turns auto-dismiss off. Any other value posts a dismiss of this popup
        // after that many milliseconds.
        if (config.autoDismissMillis != -1L) {
            MainHandler.get().postDelayed(
                { context.autoDismiss(popup, config) },
                config.autoDismissMillis
            )
        }
        config.showListener?.invoke()
    }

    private fun Context?.autoDismiss(popup: PopupWindow, config: GuideConfig) {
        // The popup is dismissed only if the context is still alive when the delay ends.
        if (this!!.isAlive()) {
            Logger.info(TAG) { "auto dismiss:${config.autoDismissMillis}" }
            popup.dismiss()
        }
    }

    private fun layoutPopup(anchor: View, binding: AllaRioBinding, config: GuideConfig) {
        if (config.placement == Placement.TOP || config.placement == Placement.BOTTOM) {
            val anchorLocation = boundsOnScreen(anchor)
            val arrowView =
                if (config.placement == Placement.TOP) binding.arrowTop else binding.arrowBottom
            val arrowLocation = boundsOnScreen(arrowView)
            val arrowCenterX = (arrowLocation.left + arrowLocation.right) / 2
            val anchorRight = anchorLocation.right
            // Works out to the arrow centre minus the anchor centre. For example, anchor 100..300
            // and arrow centre 230 give 230 - 300 + 100 = 30.
            config.arrowOffset = arrowCenterX - (anchorRight + anchorRight) / 2 + anchorLocation.width() / 2
            // Binding again after arrowOffset is set lets the layout move the arrow under the
            // anchor.
            binding.bind(config)
            binding.refresh()
        }
    }

    companion object {
        val TAG = "AllaRioWindow"
        val DEFAULT_SPACING = 10.dp

        /**
         * Runs the close listener before dismissing. The dismiss listener fires afterwards through
         * onDismissed.
         */
        private fun onCloseClick(
            config: GuideConfig,
            popup: PopupWindow,
            view: View
        ) {
            config.closeListener?.invoke()
            popup.dismiss()
        }

        private fun onContentClick(
            config: GuideConfig,
            guideWindow: AllaRioWindow,
            view: View
        ) {
            // Runs the click listener and then dismisses through the wrapper, so the held
            // reference is cleared right away.
            config.contentClickListener.invoke()
            guideWindow.dismiss()
        }
    }
}
