package app.common.util

import android.app.Application
import android.os.Build
import android.webkit.WebView
import log.Logger

/**
 * Works around Android platform bugs that would otherwise crash the app, once at start-up in every
 * process.
 */
object SystemFixer {
    private const val TAG = "SystemFixer"

    fun fix(application: Application) {
        fixWebViewDataDirectory(application)
    }

    /**
     * From Android 9 a WebView data directory may be used by one process only; a second process of
     * the app (the app keeps multi-process MMKV stores) that opens a WebView crashes. Every process
     * but the main one gets its own directory, named after the process. This must run before the
     * process first uses a WebView; later it throws and is only logged.
     */
    private fun fixWebViewDataDirectory(application: Application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val processName = Application.getProcessName() ?: return
        if (processName == application.packageName) return
        try {
            WebView.setDataDirectorySuffix(processName.substringAfterLast(':'))
        } catch (e: IllegalStateException) {
            Logger.warn(TAG) { "WebView already in use in $processName: ${e.message}" }
        }
    }
}
