package com.pelneren.moss

import android.app.Activity
import android.app.Application
import app.AppContext
import app.common.util.AppFrontBackHelper
import app.init.AccountInitTask
import app.init.ApmInitTask
import app.init.AsgardInitTask
import app.init.LoggerInitTask
import app.init.CoilInitTask
import app.init.CommonFixInitTask
import app.init.ConfigInitTask
import app.init.MetricsInitTask
import app.init.MmkvInitTask
import app.init.MmpSdkInitTask
import app.init.MossLogInitTask
import app.init.RetentionInitTask
import app.init.SensorDataInitTask
import app.lifecycle.AppLifecycleHook
import app.logging.BuiltInTrees
import log.Logger
import oversea.init.AppsFlyerInitTask
import service.ServiceLocator
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's Application: creates every start-up hook and runs them in a fixed order (MMKV first,
 * then privacy, then the rest), each on the thread it asks for, skipping disabled ones.
 */
class MossApplication : Application() {

    /** The hooks in the order they run. */
    lateinit var hooks: List<AppLifecycleHook>
        private set

    override fun onCreate() {
        super.onCreate()
        Logger.plant(consoleTree)
        instance = this
        AppContext.attach(this)
        AppFrontBackHelper.registerCallbacks(this)
        hooks = (ORDER.map { it() } + ServiceLocator.getAll(AppLifecycleHook::class.java)).filter { it.isEnabled() }
        for (hook in hooks) {
            run(hook.javaClass.simpleName) { hook.onApplicationCreateMainThread(this) }
            val create = { run(hook.javaClass.simpleName) { hook.start(this); hook.onCreate(this); hook.initialize(this) } }
            if (hook.runsOnMainThread()) create() else background.execute(create)
            background.execute { run(hook.javaClass.simpleName) { hook.onApplicationCreateAsync(this) } }
        }
        AppFrontBackHelper.addFrontBackListener(object : AppFrontBackHelper.FrontBackListener {
            override fun onFront(activity: Activity) = hooks.forEach { it.onForeground(this@MossApplication) }
            override fun onBack(activity: Activity) = hooks.forEach { it.onBackground(this@MossApplication) }
        })
    }

    private inline fun run(name: String, block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            Logger.error(TAG, t) { "start-up hook $name failed" }
        }
    }

    companion object {
        private const val TAG = "MossApplication"

        /** Writes every log line to Logcat. */
        private val consoleTree = BuiltInTrees.DebugConsoleTree()

        /** The hooks that no @ServiceBinding registers, in their start order. */
        private val ORDER: List<() -> AppLifecycleHook> = listOf(
            ::MmkvInitTask,
            ::AsgardInitTask,
            ::ConfigInitTask,
            ::AccountInitTask,
            ::MossLogInitTask,
            ::LoggerInitTask,
            ::SensorDataInitTask,
            ::AppsFlyerInitTask,
            ::RetentionInitTask,
            ::CommonFixInitTask,
            ::CoilInitTask,
            ::MmpSdkInitTask,
            ::MetricsInitTask,
            ::ApmInitTask,
        )

        /** Runs the background parts of the hooks, one at a time in hook order. */
        val background: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "app-init").apply { isDaemon = true } }

        lateinit var instance: MossApplication
            private set
    }
}
