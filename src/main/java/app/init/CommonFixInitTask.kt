/*
 * Runs the system fixer at application start, on a background coroutine when async init is enabled
 * and otherwise inline on the main thread.
 */
package app.init

import android.app.Application
import app.common.util.AsyncInitConfig
import app.common.util.SystemFixer
import coroutine.AppDispatchers
import app.lifecycle.AppLifecycleHook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CommonFixInitTask : AppLifecycleHook {
    override val isMainThread: Boolean
        get() = true

    override fun onApplicationCreateMainThread(application: Application) {
        if (AsyncInitConfig.isAsyncEnabled()) {
            // Startup does not wait for this job, so the fix may finish after later init tasks.
            CoroutineScope(AppDispatchers.background()).launch {
                SystemFixer.fix(application)
            }
        } else {
            SystemFixer.fix(application)
        }
    }
}
