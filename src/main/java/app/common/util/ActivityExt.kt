/*
 * Extension helpers for activities, dialogs and windows. Most of them read or change the decor
 * view's system UI visibility bits, the status and navigation bar colors and window flags. The
 * rest find content views and fragments, check whether an activity is still alive, build a launch
 * intent for the app, and attach one-shot lifecycle listeners to the application. The listeners
 * and runOnTopActivity go through AppContext.application and AppFrontBackHelper, so
 * AppFrontBackHelper must already be tracking activities for the top activity to be known.
 */
package app.common.util

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.AppContext
import com.pelneren.moss.common.util.ThemeUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import lifecycle.SimpleActivityLifecycleCallbacks

fun Activity.setActivityStatusBarColor(transparent: Boolean, color: Int = Color.WHITE) {
    this.window?.setStatusBarColor(transparent, color)
}

fun Window.setStatusBarColor(transparent: Boolean, color: Int = Color.WHITE) {
    statusBarColor = if (transparent) Color.TRANSPARENT else color
}

/**
 * 状态栏字颜色
 */
fun Activity.isStatusBarDark(): Boolean {
    // Returns true only when the light-status flag is clear and the bar color is exactly
    // transparent. A missing window gives false.
    return window?.run {
        decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0 &&
                statusBarColor == Color.TRANSPARENT
    } ?: false
}

fun Activity.clearActivityLightStatusBar() {
    window.clearLightStatusBar()
}

fun Window.clearLightStatusBar() {
    // Clears only the light-status bit and leaves every other visibility bit as it was.
    decorView.systemUiVisibility =
        decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

fun Activity.setActivityLightStatusBar() {
    window.setWindowLightStatusBar()
}

fun Window.setWindowLightStatusBar() {
    // Sets only the light-status bit by ORing it in, so existing layout and fullscreen bits are
    // kept.
    decorView.systemUiVisibility =
        decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
}

/**
 * 系统栏
 */
fun Activity.applyThemeToActivity() {
    val theme = theme
    window.applyThemeToWindow(theme)
}
//是否有浅色状态栏
fun isLightStatusBar(activity: Activity?) =
    ((activity?.window?.decorView?.systemUiVisibility ?: 0) and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0

fun Window.applyThemeToWindow(theme: Resources.Theme) {
    // Assigns a fresh flag set instead of ORing it in, so any bit set earlier, such as fullscreen
    // or hide-navigation, is dropped. Both branches keep the layout stable and extend content
    // under the status bar.
    decorView.systemUiVisibility = let {
        var uiFlags = if (ThemeUtils.isLightStatusBar(theme)) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // The light navigation bar flag exists only from API 26 (O), so older devices skip it even
        // when the theme asks for it.
        if (
            ThemeUtils.isLightNavigationBar(theme) &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ) {
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
        uiFlags
    }
    // Bar colors apply only when the window draws the system bar backgrounds and the status bar is
    // not translucent. These two calls must run before the color is set for it to show.
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    // 浅色状态栏时使用透明状态栏
    setStatusBarColor(
        ThemeUtils.isLightStatusBar(theme),
        ThemeUtils.getStatusBarColor(theme)
    )
}

fun Activity.setActivityTransparentNavigationBar() {
    window.setTransparentNavigationBar()
}

fun Window.setTransparentNavigationBar() {
    // From API 29 the system may draw a contrast scrim over a transparent navigation bar. Turning
    // enforcement off keeps the bar fully clear.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        isNavigationBarContrastEnforced = false
    }
    navigationBarColor = Color.TRANSPARENT
    decorView.systemUiVisibility =
        decorView.systemUiVisibility or
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
}

/**
 * Returns the first child of the content frame, which is the root view passed to setContentView,
 * or null before any content is set.
 */
fun Activity.getContentChildView() : View?{
    val viewGroup = contentLayout()
    return if (viewGroup.childCount >= 1){
        viewGroup.getChildAt(0)
    }else{
        null
    }
}

fun Dialog.getDialogContentChildView() : View?{
    val viewGroup = contentLayout()
    return if (viewGroup.childCount >= 1){
        viewGroup.getChildAt(0)
    }else{
        null
    }
}

fun Activity.isActivityAlive() : Boolean {
    return !isFinishing && !isDestroyed
}

/**
 * The cast throws when no view has the content id or that view is not a FrameLayout.
 */
fun Activity.contentLayout() : FrameLayout {
    return findViewById<View>(android.R.id.content) as FrameLayout
}

fun Dialog.contentLayout(): FrameLayout {
    return findViewById<View>(android.R.id.content) as FrameLayout
}

fun Activity.getLaunchIntentForApp(): Intent? {
    val packageName = applicationContext.packageName
    val packageManager: PackageManager = packageManager

    //系统通过查找 activity 的 intent-filter中 带有 ACTION_MAIN［action］ 和
    //CATEGORY_LAUNCHER ［category］ 并且与 packageName 匹配的 activity 来得到
    //待启动的 activity 的className，然后将className作为 ComponentName 通过启动参数 Intent
    //传入
    val mainIntent = packageManager.getLaunchIntentForPackage(packageName)
    // When the package has no launchable activity, the result is null.
    if (mainIntent != null) {
        if (!mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            // 添加category为Intent.CATEGORY_LAUNCHER的主activity匹配，从而跳转到主
            // activity
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        }
        // Clears the package so the intent keeps only component, action and category.
        mainIntent.setPackage(null)

        // With NEW_TASK, RESET_TASK_IF_NEEDED brings an existing task of the app to the front
        // instead of stacking a new activity on it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return mainIntent
    } else {
        return null
    }
}

fun Dialog.setDialogStatusBarColor(transparent: Boolean, color: Int = Color.WHITE) {
    this.window?.setStatusBarColor(transparent, color)
}

fun FragmentActivity.nullIfFinishing(): FragmentActivity?{
    if (this.isFinishing || this.isDestroyed) return null
    return this
}

/**
 * The lambda runs only while the activity is neither finishing nor destroyed; otherwise nothing
 * happens.
 */
inline fun FragmentActivity.runIfAlive(action: FragmentActivity.() -> Unit){
    this.nullIfFinishing()?.action()
}

fun Activity.setFullScreen(isFullScreen: Boolean) {
    if (isFullScreen) {
        // Sets or clears only the fullscreen bit, so other visibility bits stay unchanged.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
    } else {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
    }
}

fun isFullScreen(activity: Activity?): Boolean {
    val flag = activity?.window?.decorView?.systemUiVisibility ?:0
    return (flag and View.SYSTEM_UI_FLAG_FULLSCREEN) !=0
}

fun hideSystemBars(activity: Activity?){
    activity?.contentLayout()?.let {
        // Nothing happens when no insets controller is returned for the content view.
        ViewCompat.getWindowInsetsController(it)?.hide(WindowInsetsCompat.Type.systemBars())
    }
}

fun showSystemBars(activity: Activity?){
    activity?.contentLayout()?.let {
        ViewCompat.getWindowInsetsController(it)?.show(WindowInsetsCompat.Type.systemBars())
    }
}

// 回调返回 true 时注销监听
fun addActivityResumedListener(action: (Activity) -> Boolean){
    AppContext.application.registerActivityLifecycleCallbacks(
        object : SimpleActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // While the callback returns false, it keeps running on every later resume of any
                // activity in the app.
                if (action.invoke(activity)) {
                    AppContext.application.unregisterActivityLifecycleCallbacks(this)
                }
            }
        }
    )
}

// 回调返回 true 时注销监听
fun addActivityStartedListener(action: (Activity) -> Boolean){
    AppContext.application.registerActivityLifecycleCallbacks(
        object : SimpleActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (action.invoke(activity)) {
                    AppContext.application.unregisterActivityLifecycleCallbacks(this)
                }
            }
        }
    )
}

fun Window.disableTransitionOverlap() {
    // Turns off overlay and overlap, so enter and return transitions run one after another and
    // shared elements are not drawn in the window overlay.
    sharedElementsUseOverlay = false
    allowReturnTransitionOverlap = false
    allowEnterTransitionOverlap = false
}

inline fun <reified T: androidx.fragment.app.Fragment> FragmentActivity.getFragmentById(id:Int) : T?{
    // The safe cast gives null both when no fragment has the id and when it is of another type.
    return this.supportFragmentManager.findFragmentById(id) as? T
}

inline fun <reified T: androidx.fragment.app.Fragment> FragmentActivity.getFragmentByTag(tag:String) : T?{
    return this.supportFragmentManager.findFragmentByTag(tag) as? T
}

fun Activity.isWindowTranslucent(): Boolean {
    // Reads windowIsTranslucent from the activity theme, defaulting to false. Recycling returns
    // the TypedArray to the pool.
    val typedArray = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))
    val isWindowTranslucent = typedArray.getBoolean(0, false)
    typedArray.recycle()
    return isWindowTranslucent
}

/** Runs [action] on the activity in front; false when there is none, else what [action] returns. */
fun runOnTopActivity(action: (Activity) -> Boolean): Boolean =
    AppFrontBackHelper.currentActivity?.let(action) ?: false
