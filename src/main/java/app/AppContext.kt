package app

import android.app.Activity
import android.app.Application
import android.content.Context
import app.build.BuildConfig
import app.common.util.AppFrontBackHelper
import app.privacy.PrivacyController
import app.relink2.RelinkHandler
import service.ServiceLocator

/** The running app: its Application, the current activity, and the app and user info the parts share. */
object AppContext {
    lateinit var application: Application
        private set

    val context: Context
        get() = application

    val currentActivity: Activity?
        get() = AppFrontBackHelper.currentActivity

    /** Who is signed in; set by the account part once it starts. */
    @Volatile
    var user: UserInfo? = null

    val info = AppInfo()

    /** How this build runs. */
    val state = AppState()

    fun app(): AppContext = this

    /** The class name of the launcher activity, or null when the app has none. */
    fun mainActivityName(): String? =
        application.packageManager.getLaunchIntentForPackage(application.packageName)?.component?.className

    fun context(): Context = application

    /** Opens a deep link or URL through the bound router. */
    fun open(context: Context?, url: String) {
        ServiceLocator.getOrNull(RelinkHandler::class.java)?.open(context, url)
    }

    /** Called first thing by the Application. */
    fun attach(application: Application) {
        this.application = application
    }

    interface UserInfo {
        fun userId(): String
        fun platformUserId(): String
        fun isLogin(): Boolean
    }

    class AppState internal constructor() {
        /** A debug build runs against the sandbox (test) environment. */
        val isSandbox: Boolean
            get() = BuildConfig.DEBUG
    }

    class AppInfo internal constructor() {
        fun userId(): String = user?.userId().orEmpty()
        fun platformUserId(): String = user?.platformUserId().orEmpty()
        fun isLogin(): Boolean = user?.isLogin() ?: false
        fun deviceId(): String = PrivacyController.getDeviceIdOrEmpty()
        fun channel(): String = BuildConfig.FLAVOR
        fun appId(): String = BuildConfig.BUILD_NUMBER.toString()
        fun versionName(): String = BuildConfig.VERSION_NAME
        fun buildEnv(): String = BuildConfig.BUILD_TYPE
        fun isRelease(): Boolean = BuildConfig.BUILD_TYPE == "release"
    }
}
