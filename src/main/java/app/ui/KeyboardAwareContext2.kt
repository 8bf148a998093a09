/*
 * Declares keyboard handling for a window: heights, visibility, showing and hiding the keyboard,
 * and callbacks for when it is shown or hidden. The two default members let activities and
 * fragments call the window-based hide methods. Unlike windowHeight, keyboardHeight can only be
 * read.
 */
package app.ui

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

interface KeyboardAwareContext2 {
    var windowHeight: Int
    val keyboardHeight: Int
    fun hideKeyboard(window: Window)
    fun hideKeyboardIfVisible(window: Window?, flags: Int = 0)
    val isKeyboardVisible: Boolean
    fun showKeyboard(view: View?)
    fun clearFocusAndHideKeyboard(view: View?, flags: Int = 0)
    fun removeKeyboardListener()
    fun initKeyboardListener(activity: Activity, vl: ViewListener, callback: LoginState? = null, lifecycleOwner: LifecycleOwner, window: Window)
    fun doOnKeyboardShown(callback: () -> Unit)
    fun doOnKeyboardHidden(callback: () -> Unit)
    fun requestShowKeyboard(editText: EditText?): Int

    /**
     * Uses the activity's own window.
     */
    fun Activity.hideKeyboard() {
        hideKeyboard(window)
    }
    /**
     * When the fragment is detached, a null window is passed on, with the default flags of 0.
     */
    fun Fragment.hideKeyboardInFragment() {
        // The fragment path goes through the visibility-checking variant, unlike the activity
        // path, which hides unconditionally.
        hideKeyboardIfVisible(activity?.window)
    }
}
