/*
 * An abstract AppCompat activity that applies per-page theme, transition, orientation and EventBus
 * choices, which subclasses set through overridable properties. onCreate reads them in a set
 * order: the enter animation and night mode go before super.onCreate, then the portrait lock,
 * theme styling and EventBus registration after it; finish plays the exit animation and onDestroy
 * unregisters. Permission calls are forwarded to one PermissionContext, and the platform result
 * callback is passed on to it together with this activity.
 */
package com.pelneren.moss.common.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.common.util.ApkInstaller
import app.common.util.IconicsDrawableIsRatio
import app.common.util.applyThemeToActivity
import app.common.util.isWindowTranslucent
import app.ui.PermissionActivity
import app.ui.PermissionContext
import app.ui.PermissionHandler
import app.ui.PermissionResultListener
import com.pelneren.moss.common.util.Anims
import org.greenrobot.eventbus.EventBus
import theme.ThemeMode

abstract class BaseActivity : AppCompatActivity(), PermissionHandler,
    PermissionActivity {
    /**
     * The single object that every permission method below forwards to, so a result from
     * onRequestPermissionsResult reaches the same instance that issued the request.
     */
    private val permissionDelegate = PermissionContext()

    @SuppressLint("SourceLockedOrientationActivity")
    fun Activity.lockPortrait() {
        if (!this.isWindowTranslucent()) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 控制当前页面是否注册 EventBus
     */
    open val isEventBusEnabled: Boolean = false
    /**
     * 控制当前页面是否在`finish`的时候，跳转至主页
     */
    open var isJumpToMainOnFinish: Boolean = false
    /**
     * 控制当前页面是否使用沉浸式状态栏
     *
     * The name is the platform's Activity.isImmersive, which this overrides: true also reports
     * the activity as immersive to the system.
     */
    override fun isImmersive(): Boolean = false
    /**
     * 控制当前页面的转场动画配置
     */
    open val transitionConfig: TransitionConfig = TransitionConfig.SLIDE_RIGHT
    /**
     * 控制当前页面的主题模式，默认为暗黑模式
     */
    open val themeMode: ThemeMode = ThemeMode.Night

    fun applyThemeMode() {
        when (themeMode) {
            ThemeMode.Night -> delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
            ThemeMode.Light -> delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
            // FollowAppSetting leaves localNightMode untouched, so the app-wide default night mode
            // applies.
            ThemeMode.FollowAppSetting -> {}
        }
    }

    override fun requestPermissions2(
        requestContext: PermissionActivity,
        permissions: Array<String>,
        isShowRationale: Boolean,
        resultListenerAsync: PermissionResultListener
    ) {
        permissionDelegate.requestPermissions2(
            requestContext,
            permissions,
            isShowRationale,
            resultListenerAsync
        )
    }

    override fun requestPermission(
        requestContext: PermissionActivity,
        permission: String,
        isShowRationale: Boolean,
        rationaleCancelRunnable: ((Boolean) -> Unit)?,
        grantedRunnable: () -> Unit
    ) {
        permissionDelegate.requestPermission(
            requestContext,
            permission,
            isShowRationale,
            rationaleCancelRunnable,
            grantedRunnable
        )
    }

    override fun onRequestPermissionsResult2(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray, activity: Activity
    ) {
        permissionDelegate.onRequestPermissionsResult2(
            requestCode,
            permissions,
            grantResults,
            activity
        )
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0 上设置方向可能抛出 IllegalStateException，此处忽略
            try {
                super.setRequestedOrientation(requestedOrientation)
            } catch (ignored: IllegalStateException) {
            }
        } else {
            super.setRequestedOrientation(requestedOrientation)
        }
    }

    override fun finish() {
        super.finish()
        // SDK_INT above O_MR1 means API 28 and up: on API 28 the exit animation is set, while on
        // API 27 the system default transition plays.
        if (transitionConfig.animated && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            overridePendingTransition(Anims.AnimRes.NO_ANIM, transitionConfig.exitAnimRes)
        }
        if (isJumpToMainOnFinish) {
            // Sent after super.finish, so the event goes out while the activity is already
            // finishing.
            ApkInstaller.sendEvent(this, "JUMP_TO_MAIN_FROM_FINISH")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recreates only when the app default follows the system and this page also follows the
        // app setting, so a system dark-mode switch rebuilds the page; any other configuration
        // change only refreshes IconicsDrawableIsRatio.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM && themeMode == ThemeMode.FollowAppSetting) {
            recreate()
        } else {
            IconicsDrawableIsRatio.refresh()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        if (transitionConfig.animated && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            overridePendingTransition(transitionConfig.enterAnimRes, Anims.AnimRes.NO_ANIM)
        }

        // Night mode is set on the delegate before super.onCreate so the first inflation already
        // uses it.
        applyThemeMode()

        super.onCreate(savedInstanceState)

        // Runs after super.onCreate. The orientation is locked only when the window is not
        // translucent.
        lockPortrait()

        // isImmersive is false here, so applyThemeToActivity runs only for subclasses that
        // override it to return true.
        if (isImmersive()) {
            applyThemeToActivity()
        }

        // 如果启用了EventBus，则进行注册
        if (isEventBusEnabled) {
            // The isRegistered check keeps a second register call from throwing when the same
            // instance is already registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    override fun onNightModeChanged(mode: Int) {
        // Recreates when the new mode is a fixed one and this page follows the app setting; a
        // switch to MODE_NIGHT_FOLLOW_SYSTEM does not recreate here.
        if (mode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM && themeMode == ThemeMode.FollowAppSetting) {
            recreate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters whenever registered, even if isEventBusEnabled is false, so a subclass that
        // registered itself is also released.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getHostContext(): BaseActivity {
        return this
    }

    override fun checkSelfPermission(context: Context, permission: String): Int {
        return permissionDelegate.checkSelfPermission(context, permission)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Platform results are passed to the delegate with this activity as the host.
        onRequestPermissionsResult2(requestCode, permissions, grantResults, this)
    }
}
