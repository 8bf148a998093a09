/*
 * Stand-in for the analytics SDK's foreground checker contract (see ../SensorsDataAPI.kt): the app
 * tells the SDK when it comes to the front or goes to the back.
 */
package com.sensorsdata.analytics.android.sdk.privacy

import android.app.Activity

interface IAppFontBackStatusChecker {
    fun isOnFront(): Boolean
    fun registerAppStatusListener(listener: OnAppStatusListener?)
    fun unregisterAppStatusListener(listener: OnAppStatusListener?)

    interface OnAppStatusListener {
        fun onFront(activity: Activity)
        fun onBack(activity: Activity)
    }
}
