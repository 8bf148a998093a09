/*
 * Stand-in for the analytics SDK's start options (see SensorsDataAPI.kt): keeps what the app sets.
 */
package com.sensorsdata.analytics.android.sdk

import com.sensorsdata.analytics.android.sdk.privacy.IAppFontBackStatusChecker

/**
 * Records each setting in a readable property and acts on none of them; enableTrackPageLeave keeps
 * only its first argument.
 */
class SAConfigOptions(val serverUrl: String, val reportUrl: String) {
    var trackPageLeave = false
        private set
    var logEnabled = false
        private set
    var trackAppCrash = false
        private set
    var autoTrackEventType = 0
        private set
    var autoAddChannelCallbackEvent = false
        private set
    var customAdChannelUrl: String? = null
        private set
    var statusChecker: IAppFontBackStatusChecker? = null
        private set
    var autoTrackFragments = false
        internal set

    fun enableTrackPageLeave(enable: Boolean, fragments: Boolean) = apply { trackPageLeave = enable }
    fun enableLog(enable: Boolean) = apply { logEnabled = enable }
    fun enableTrackAppCrash() = apply { trackAppCrash = true }
    fun setAutoTrackEventType(type: Int) = apply { autoTrackEventType = type }
    fun enableAutoAddChannelCallbackEvent(enable: Boolean) = apply { autoAddChannelCallbackEvent = enable }
    fun setCustomAdChannelUrl(url: String) = apply { customAdChannelUrl = url }
    fun setAppFontBackStatusChecker(checker: IAppFontBackStatusChecker) = apply { statusChecker = checker }
}
