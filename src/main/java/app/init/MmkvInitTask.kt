/*
 * Starts MMKV key-value storage on the main thread at application creation. Storage is rooted in
 * an mmkv folder under the app's files directory, and native libraries are loaded through
 * MmkvLibLoader. If anything on that path throws, it falls back to MMKV's default initialization.
 */
package app.init

import app.mmkv.MmkvLibLoader
import android.app.Application
import app.common.util.BootUtil
import com.tencent.mmkv.MMKV
import app.lifecycle.AppLifecycleHook

class MmkvInitTask : AppLifecycleHook {
    override fun onApplicationCreateMainThread(application: Application) {
        try {
            MMKV.initialize(application, application.filesDir.absolutePath + "/mmkv") {
                MmkvLibLoader.load(application, it)
            }
            // Reached only when the custom initialization did not throw. A throw here also
            // triggers the default re-initialization below.
            BootUtil.markSessionStart()
        } catch (t: Throwable) {
            MMKV.initialize(application)
        }
    }

    override fun runsOnMainThread() = true
}
