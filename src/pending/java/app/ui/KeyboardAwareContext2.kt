package app.ui

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.P_2

interface IKeyboardAwareContext {
    fun hideKeyboard(window: Window?, flags: Int = 0)
    fun adjustWindow(window: Window)
    fun restoreWindow()
    fun isKeyboardVisible(): Boolean
    fun getInputMode(): Int
    fun showKeyboard(view: View?)
    fun hideKeyboard(view: View?, flags: Int = 0)
    fun initKeyboardListener(activity: Activity, vl: ViewListener, callback: LoginState? = null, lifecycleOwner: P_2, window: Window)
    fun onKeyboardVisibilityChanged(block: () -> Unit)
    fun onKeyboardHidden(block: () -> Unit)
    fun getKeyboardHeight(): Int
    fun getSelectionStart2(editText: EditText?): Int

    /**
     * Uses the activity's own window with the default flags of 0.
     */
    fun Activity.hideKeyboard() {
        hideKeyboard(window)
    }
    /**
     * Returns null without adjusting when the fragment has no activity or the activity has no
     * window.
     */
    fun Fragment.adjustWindow(): Unit? = activity?.window?.let { adjustWindow(it) }
    /**
     * When the fragment is detached, a null window is passed on.
     */
    fun Fragment.hideKeyboardInFragment() {
        hideKeyboard(activity?.window)
    }
}
