/*
 * Helpers that set up a full-screen dialog window, make a dim view dismiss the dialog on click,
 * and start an entrance animation on the content view. The fragment variants go through
 * setupDimClick, which styles the window only when the fragment has a dialog. The Dialog variants
 * style their own window. Apart from that, the variants differ only in which animation resource
 * they load.
 */
package ui.dialog

import android.app.Dialog
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.AnimationUtils
import app.common.util.applyThemeToWindow
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ViewUtils

fun BaseDialogFragment.showDimmedFragment(dimView: View, contentView: View){
    setupDimClick(dimView)
    // A clickable view consumes its own taps, so taps on the content don't reach views behind it,
    // such as the dim view.
    contentView.isClickable = true
    val anim = AnimationUtils.loadAnimation(context, Anims.AnimRes.DIMMED)
    contentView.startAnimation(anim)
}

fun BaseDialogFragment.setupDimClick(dimView: View){
    // When dialog is null, window styling is skipped, but the dim view is still set up.
    dialog?.also { applyWindowStyle(it) }
    // Dim clicks dismiss the fragment only when dismissOnTouchOutside is set; otherwise the dim
    // view gets no click listener here.
    if(dismissOnTouchOutside){
        dimView.setOnClickListener {dismiss() }
    }
    ViewUtils.setClickDelay(dimView, 33L)
}

fun BaseDialogFragment.showBottomFragment(dimBackgroundView: View, contentView: View){
    setupDimClick(dimBackgroundView)
    contentView.isClickable = true
    val anim = AnimationUtils.loadAnimation(context, Anims.AnimRes.BOTTOM)
    contentView.startAnimation(anim)
}

fun applyWindowStyle(dialog: Dialog) {
    // If the dialog has no window, nothing is changed.
    dialog.window?.let { window ->
        window.decorView.setPadding(0, 0, 0, 0)
        // With the decor padding cleared and both dimensions set to MATCH_PARENT, the dialog's
        // content can fill the whole window from edge to edge.
        window.setLayout(MATCH_PARENT, MATCH_PARENT)
        window.applyThemeToWindow(window.context.theme)
    }
}

fun Dialog.showDimmedDialog(dimView: View, contentView: View) {
    applyWindowStyle(this)
    ViewUtils.setClickDelay(dimView, 33L)
    // Unlike the fragment variants, this listener is always attached, with no
    // dismissOnTouchOutside check.
    dimView.setOnClickListener { dismiss() }
    contentView.isClickable = true
    val anim = AnimationUtils.loadAnimation(context, Anims.AnimRes.DIMMED)
    contentView.startAnimation(anim)
}

fun Dialog.showSlideDialog(dimView: View, contentView: View) {
    applyWindowStyle(this)
    ViewUtils.setClickDelay(dimView, 33L)
    dimView.setOnClickListener { dismiss() }
    contentView.isClickable = true
    val anim = AnimationUtils.loadAnimation(context, Anims.AnimRes.FADE)
    contentView.startAnimation(anim)
}

fun Dialog.showBottomDialog(dimView: View, contentView: View) {
    applyWindowStyle(this)
    ViewUtils.setClickDelay(dimView, 33L)
    dimView.setOnClickListener { dismiss() }
    contentView.isClickable = true
    val anim = AnimationUtils.loadAnimation(context, Anims.AnimRes.BOTTOM)
    contentView.startAnimation(anim)
}

fun BaseDialogFragment.showFadeFragment(dimView: View, contentView: View){
    setupDimClick(dimView)
    contentView.isClickable = true
    val anim = AnimationUtils.loadAnimation(context, Anims.AnimRes.FADE)
    contentView.startAnimation(anim)
}
