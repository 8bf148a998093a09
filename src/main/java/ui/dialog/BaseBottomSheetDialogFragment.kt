/*
 * Configures a Material bottom-sheet dialog from overridable flags. onCreateDialog applies the
 * drag and open-expanded settings to the BottomSheetDialog's behavior, and onCreate hands a
 * logging state callback and the default sizing step to the fragment's lifecycle helpers. Sizing
 * goes through setSheetHeight, which resizes the design_bottom_sheet container and then, just
 * before the next draw, sets the behavior's peekHeight from expandedHeight or from the measured
 * content height. Subclasses change behavior only by overriding the open flags, which are read
 * when those steps run.
 */
package ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.OneShotPreDrawListener
import app.common.util.runOnceOnStart
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelneren.moss.common.ui.bottomsheet.CommonDialogFragment
import com.pelneren.moss.common.util.R
import com.pelneren.moss.common.util.logTag
import com.pelneren.moss.common.util.runOnceOnViewCreated
import log.Logger

/**
 * 规范业务对BottomSheetDialogFragment的使用
 *
 */
abstract class BaseBottomSheetDialogFragment : CommonDialogFragment() {
    /**
     * When true, the sheet starts expanded and the callback pushes it back to expanded whenever a
     * drag begins.
     */
    open val expandOnOpen: Boolean = false
    open val draggable: Boolean = true
    open val cancelableOutside: Boolean = true
    /**
     * Container height used by the default sizing step; WRAP_CONTENT (-2) lets the container size
     * to its content.
     */
    open val peekHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Peek height applied before drawing; FULL_HEIGHT means use the content's measured height
     * instead of a fixed pixel value.
     */
    open val expandedHeight = FULL_HEIGHT

    /** The context while the sheet is attached, else null. */
    fun safeContext(): android.content.Context? = context

    override fun isCancelableOutside(): Boolean {
        return cancelableOutside
    }

    override fun getTheme(): Int {
        return R.style.Theme_Wallet_AppCompat_BottomSheetDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback needs the fragment view's parent, the sheet container, so it goes to
        // runOnceOnViewCreated; the height step goes to runOnceOnStart.
        runOnceOnViewCreated(block = ::attachBottomSheetCallback)
        runOnceOnStart(action = ::applyDefaultHeight)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog is BottomSheetDialog) {
            // A non-draggable sheet is also made non-hideable, so it cannot be swiped away.
            if (!draggable) {
                dialog.behavior.isHideable = false
                dialog.behavior.isDraggable = false
            }
            if (expandOnOpen) {
                dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        Logger.debug(logTag) { DISMISS_TAG }
    }

    private fun attachBottomSheetCallback() {
        // Returns without attaching when there is no view or its parent is not a FrameLayout;
        // BottomSheetBehavior.from throws if that parent has no BottomSheetBehavior.
        val parent = view?.parent as? FrameLayout ?: return
        BottomSheetBehavior.from(parent).addBottomSheetCallback(bottomSheetCallback)
    }

    private fun applyDefaultHeight() {
        setSheetHeight(peekHeight)
    }

    protected fun setSheetHeight(height: Int) {
        (dialog as? BottomSheetDialog)?.delegate?.findViewById<View>(R.id.design_bottom_sheet)?.run {
            layoutParams?.run {
                this.height = height
            }
        }

        // peekHeight needs a measured view, so it is set in a one-shot pre-draw listener rather
        // than right away.
        view?.run {
            // 在下一次绘制前根据测量高度设置 peekHeight
            OneShotPreDrawListener.add(
                this,
                ApplyPeekHeightRunnable(
                    this,
                    this@BaseBottomSheetDialogFragment,
                    this@BaseBottomSheetDialogFragment.dialog as? BottomSheetDialog
                )
            )
        }
    }

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (expandOnOpen && newState == BottomSheetBehavior.STATE_DRAGGING) {
                (dialog as? BottomSheetDialog)?.behavior?.state =
                    BottomSheetBehavior.STATE_EXPANDED
            }

            Logger.debug(logTag) { stateLogMessage(newState) }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            val curHeight = bottomSheet.measuredHeight
            Logger.debug(logTag) { slideLogMessage(curHeight, slideOffset) }
        }

        private fun stateLogMessage(newState: Int) = "newState:$newState"
        private fun slideLogMessage(curHeight: Int, slideOffset: Float) =
            "curHeight:$curHeight--slideOffset:$slideOffset"
    }

    private class ApplyPeekHeightRunnable(
        private val view: View,
        private val fragment: BaseBottomSheetDialogFragment,
        private val dialog: BottomSheetDialog?
    ) : Runnable {
        override fun run() {
            // Example: expandedHeight 600 gives peekHeight 600; FULL_HEIGHT (-1) gives the view's
            // measured height, e.g. 1200.
            val fullScreen = fragment.expandedHeight == FULL_HEIGHT
            dialog?.behavior?.peekHeight =
                if (fullScreen) view.measuredHeight else fragment.expandedHeight
        }
    }

    companion object {
        const val FULL_HEIGHT = -1

        private const val DISMISS_TAG = "onDismiss"
    }
}
