/*
 * Stand-in for the analytics SDK's track callback (see SensorsDataAPI.kt): sees each event before it
 * is kept; returning false drops it.
 */
package com.sensorsdata.analytics.android.sdk

import org.json.JSONObject

interface SensorsDataTrackEventCallBack {
    fun onTrackEvent(eventName: String?, properties: JSONObject?): Boolean
}
