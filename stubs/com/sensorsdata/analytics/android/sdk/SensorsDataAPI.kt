/*
 * Stand-in for the analytics SDK the app reports events to. The app is written against a build of it
 * whose members the published one lacks (a two-address SAConfigOptions, the foreground checker), and
 * the SDK would send to the fixed hosts the code names; so here it keeps what it is sent instead:
 * each event, with the super properties merged in, passes the track callback and is recorded.
 */
package com.sensorsdata.analytics.android.sdk

import android.content.Context
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class SensorsDataAPI private constructor() {
    /** An event as it was sent: its name and its properties with the super properties merged in. */
    data class TrackedEvent(val name: String, val properties: JSONObject)

    @Volatile
    var options: SAConfigOptions? = null
        private set

    private val superProperties = JSONObject()
    private var callback: SensorsDataTrackEventCallBack? = null

    val events = CopyOnWriteArrayList<TrackedEvent>()

    var loginId: String? = null
        private set

    val anonymousId: String = UUID.randomUUID().toString()

    /** Events sent before the SDK starts are dropped, as the SDK does. */
    fun track(eventName: String, properties: JSONObject?) {
        if (options == null) return
        val merged = JSONObject()
        synchronized(superProperties) {
            superProperties.keys().forEach { merged.put(it, superProperties.get(it)) }
        }
        properties?.keys()?.forEach { merged.put(it, properties.get(it)) }
        loginId?.let { merged.put("\$login_id", it) }
        if (callback?.onTrackEvent(eventName, merged) == false) return
        events.add(TrackedEvent(eventName, merged))
    }

    fun registerSuperProperties(properties: JSONObject) {
        synchronized(superProperties) {
            properties.keys().forEach { superProperties.put(it, properties.get(it)) }
        }
    }

    fun trackFragmentAppViewScreen() {
        options?.autoTrackFragments = true
    }

    fun requestDeferredDeepLink(params: JSONObject) {
        track("\$AppDeeplinkLaunch", params)
    }

    fun setTrackEventCallBack(callback: SensorsDataTrackEventCallBack?) {
        this.callback = callback
    }

    fun loginWithKey(key: String, loginId: String?) {
        this.loginId = loginId
    }

    companion object {
        private val instance = SensorsDataAPI()

        @JvmStatic
        fun sharedInstance(): SensorsDataAPI = instance

        @JvmStatic
        fun startWithConfigOptions(context: Context, options: SAConfigOptions) {
            instance.options = options
        }
    }
}
