/*
 * Tracks the soft keyboard height for one window through a global layout listener that
 * initKeyboardListener installs. initKeyboardListener must run first, because it sets the lateinit
 * inputMethodManager, rootView and listener that the other methods read. On API 30 and up, each
 * layout pass reads the IME insets. Below that, or if reading the insets throws, the height comes
 * from the window's visible display frame. On each change, the new height is stored and persisted,
 * keyboardState's loginResult gets true or false, the weakly held ViewListener is told, and the
 * registered show or hide callbacks run.
 */
package app.ui

import app.AppContext
import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.tencent.mmkv.MMKV
import com.pelneren.moss.common.util.getNavigationBarHeight
import com.pelneren.moss.common.util.getStatusBarHeight
import java.lang.ref.WeakReference
import app.common.util.runOnceOnDestroy
import app.common.util.setValueSafe
import kv.MmkvDelegates
import log.Logger
import android.view.WindowInsets

open class KeyboardAwareContext : KeyboardAwareContext2 {

    companion object {
        /**
         * Persisted under "keyboard_height" in the default MMKV instance and shared by every
         * instance through the companion, so it holds whichever instance measured last.
         */
        var keyboardHeight: Int by MmkvDelegates.createInferredDelegate<Int>(MMKV.defaultMMKV(), "keyboard_height", null)

        val TAG = "KeyboardAwareContext"

        /**
         * The last keyboard height measured by any instance, as persisted.
         */
        fun currentBarHeight(): Int = keyboardHeight
    }

    private lateinit var listener: ViewTreeObserver.OnGlobalLayoutListener
    private lateinit var inputMethodManager: InputMethodManager
    private lateinit var rootView: View

    override var windowHeight: Int = 0

    /**
     * Every write is mirrored into the companion's persisted value.
     */
    override var keyboardHeight: Int = 0
        set(value) {
            field = value
            Companion.keyboardHeight = value
        }

    /**
     * Optional. When it is null, the insets path compares visibility against lastImeVisible
     * instead.
     */
    private var keyboardState: LoginState? = null
    /**
     * Starts as null, so on the first insets pass (with no keyboardState value) null == visible is
     * false and the state is dispatched even if the height is 0.
     */
    private var lastImeVisible: Boolean? = null
    /**
     * Read once at construction. isKeyboardShown and updateByFrame compare heights against it.
     */
    private val navigationBarHeight = getNavigationBarHeight(AppContext.context)
    /**
     * Callbacks are never removed. Each later show or hide transition runs all of them in the
     * order they were added.
     */
    private val onShowCallbacks = mutableListOf<() -> Unit>()
    private val onHideCallbacks = mutableListOf<() -> Unit>()

    /**
     * Throws if initKeyboardListener has not yet set inputMethodManager.
     */
    override fun hideKeyboard(window: Window) {
        inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun hideKeyboardIfVisible(window: Window?, flags: Int) {
        if (window == null) {
            return
        }
        // Uses the last measured height rather than querying the IME, so nothing is hidden until a
        // layout pass has recorded a height over the threshold.
        if (isKeyboardShown(keyboardHeight)) {
            inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, flags)
        }
    }

    /**
     * Runs at once if the keyboard is already up, and also stays registered, so the same callback
     * can fire again on every later show.
     */
    override fun doOnKeyboardShown(callback: () -> Unit) {
        if (isKeyboardShown(keyboardHeight)) {
            callback()
        }
        onShowCallbacks.add(callback)
    }

    override fun clearFocusAndHideKeyboard(view: View?, flags: Int) {
        if (view == null) {
            return
        }
        view.clearFocus()
        if (isKeyboardShown(keyboardHeight)) {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, flags)
        }
    }

    override fun removeKeyboardListener() {
        // The listener is assigned after rootView, so once the listener is initialized rootView is
        // safe to read here.
        if (::listener.isInitialized) {
            val viewTreeObserver: ViewTreeObserver? = rootView.viewTreeObserver
            // A ViewTreeObserver that is no longer alive throws when used, hence the isAlive
            // check.
            if (viewTreeObserver != null && viewTreeObserver.isAlive) {
                viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        }
    }

    // Reads the IME and navigation bar insets directly; falls back to the visible frame on failure
    @RequiresApi(30)
    fun updateByInsets(
        view: View,
        callback: ViewListener,
        callbackRef: WeakReference<ViewListener>
    ) {
        keyboardHeight
        try {
            val imeInsets = view.rootWindowInsets.getInsets(WindowInsets.Type.ime())
            val navigationInsets = view.rootWindowInsets.getInsets(WindowInsets.Type.navigationBars())
            val visible = view.rootWindowInsets.isVisible(WindowInsets.Type.ime())
            // Subtracts the navigation bar inset and floors at 0. For example, an IME bottom of
            // 900 with a navigation inset of 126 gives 774, and a hidden IME (inset 0) gives -126,
            // which becomes 0.
            val height = (imeInsets.bottom - navigationInsets.bottom).coerceAtLeast(0)
            val sameVisibility = (keyboardState?.loginResult?.value ?: lastImeVisible) == visible
            // Returns early only when both the visibility and the height are unchanged. A height
            // change alone still dispatches.
            if (sameVisibility && keyboardHeight == height) {
                return
            }
            keyboardHeight = height
            lastImeVisible = visible
            // This path decides shown or hidden by the IME visibility flag, not by the
            // isKeyboardShown threshold that updateByFrame uses.
            if (visible) {
                keyboardState?.loginResult?.setValueSafe(true)
                callbackRef.get()?.onVisibilityChanged(height)
                onShowCallbacks.forEach { it() }
            } else {
                keyboardState?.loginResult?.setValueSafe(false)
                callbackRef.get()?.onBackPressed()
                onHideCallbacks.forEach { it() }
            }
        } catch (e: Throwable) {
            Logger.log("KeyboardAwareContext") { "error: " + e.message }
            updateByFrame(view, callback, callbackRef)
        }
    }

    override fun showKeyboard(view: View?) {
        if (view == null) {
            return
        }
        // The IME is asked to show only when the last height is below the threshold and the view
        // actually takes focus.
        if (!isKeyboardShown(keyboardHeight) && view.requestFocus()) {
            inputMethodManager.showSoftInput(view, 0)
        }
    }

    // Derives the keyboard height from the difference between the window height and the visible frame
    fun updateByFrame(
        view: View,
        callback: ViewListener,
        callbackRef: WeakReference<ViewListener>
    ) {
        val windowVisibleDisplayFrame = Rect()
        view.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)

        // The window height is measured once, on the first pass, and then cached for every later
        // pass.
        if (windowHeight == 0) {
            // A dialog borrows the cached windowHeight of its nearest non-dialog keyboard-aware
            // parent if that is positive, and otherwise uses its own frame bottom.
            val currentHeight = if (callback is DialogFragment) {
                val parentHeight = findKeyboardAwareParent(callback)?.windowHeight ?: 0
                if (parentHeight <= 0) windowVisibleDisplayFrame.bottom else parentHeight
            } else {
                windowVisibleDisplayFrame.bottom
            }

            windowHeight = currentHeight

            // Raises the height to at least the screen height. For example, a frame bottom of 2000
            // on a 2200 px screen becomes 2200. With the fullscreen layout flag set and a frame
            // top of 0 against an 80 px status bar, it becomes 2280.
            if (windowHeight < view.resources.displayMetrics.heightPixels) {
                windowHeight = view.resources.displayMetrics.heightPixels

                if ((view.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                    && windowVisibleDisplayFrame.top != getStatusBarHeight(view.context)
                ) {
                    windowHeight += getStatusBarHeight(view.context)
                }
            }
        }

        val difference = windowHeight - windowVisibleDisplayFrame.bottom
        // A gap exactly equal to the navigation bar counts as no keyboard. For example, 2280 −
        // 2154 = 126 with a 126 px bar gives 0, while 2280 − 1500 gives 780.
        val height = if (difference != navigationBarHeight) difference else 0

        // Dispatches only on a height change, and the threshold picks show or hide.
        if (keyboardHeight != height) {
            keyboardHeight = height

            if (isKeyboardShown(height)) {
                keyboardState?.loginResult?.setValueSafe(true)
                callbackRef.get()?.onVisibilityChanged(height)
                onShowCallbacks.forEach { it() }
            } else {
                keyboardState?.loginResult?.setValueSafe(false)
                callbackRef.get()?.onBackPressed()
                onHideCallbacks.forEach { it() }
            }
        }
    }

    // Nearest keyboard-aware parent that is not itself a dialog
    fun findKeyboardAwareParent(fragment: DialogFragment): KeyboardAwareContext2? {
        // Walks up the parent chain and returns the first ancestor that implements
        // KeyboardAwareContext2 and is not a DialogFragment, or null at the top.
        var parentFragment: Fragment? = fragment.parentFragment
        while (parentFragment != null) {
            if (parentFragment is KeyboardAwareContext2 && parentFragment !is DialogFragment) {
                return parentFragment
            }
            parentFragment = parentFragment.parentFragment
        }
        return null
    }

    override fun initKeyboardListener(
        activity: Activity,
        callback: ViewListener,
        keyboardState: LoginState?,
        lifecycleOwner: LifecycleOwner,
        window: Window
    ) {
        // Stored before the listener exists, so every layout pass sees it.
        this.keyboardState = keyboardState
        inputMethodManager = activity.getSystemService("input_method") as InputMethodManager
        // If there is no root view, it returns before assigning listener, which leaves
        // removeKeyboardListener a no-op.
        val rootView = window.decorView.rootView ?: return
        this.rootView = rootView
        val callbackRef = WeakReference(callback)
        val rootViewRef = WeakReference(this.rootView)
        listener = ViewTreeObserver.OnGlobalLayoutListener {
            // Skips the pass once the root view has been collected.
            val view = rootViewRef.get() ?: return@OnGlobalLayoutListener
            // R is API 30, which matches the @RequiresApi(30) on updateByInsets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                updateByInsets(view, callback, callbackRef)
            } else {
                updateByFrame(view, callback, callbackRef)
            }
        }
        this.rootView.viewTreeObserver?.addOnGlobalLayoutListener(listener)
        // Detaches the layout listener when lifecycleOwner is destroyed.
        lifecycleOwner.runOnceOnDestroy { removeKeyboardListener() }
    }

    // The keyboard counts as shown once its height exceeds twice the navigation bar height
    fun isKeyboardShown(height: Int): Boolean = height > navigationBarHeight * 2

    /**
     * Mirrors doOnKeyboardShown. It runs now if the keyboard is hidden and stays registered for
     * every later hide.
     */
    override fun doOnKeyboardHidden(callback: () -> Unit) {
        if (!isKeyboardShown(keyboardHeight)) {
            callback()
        }
        onHideCallbacks.add(callback)
    }

    override val isKeyboardVisible: Boolean
        get() = isKeyboardShown(keyboardHeight)

    /**
     * Returns -1 for a null EditText, -2 when the keyboard is already shown, and otherwise 1 or 0
     * depending on whether showSoftInput accepted the request.
     */
    override fun requestShowKeyboard(editText: EditText?): Int {
        if (editText == null) {
            return -1
        }
        if (!isKeyboardShown(keyboardHeight)) {
            editText.requestFocus()
            return if (inputMethodManager.showSoftInput(editText, 0)) 1 else 0
        }
        return -2
    }
}
