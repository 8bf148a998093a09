/*
 * Receives each event from the SensorsDataAPI track callback and passes its name and properties to
 * every registered TrackEventListener. Events with a null name skip the listeners, and the
 * callback returns true in both cases.
 */
package app.analytics

import com.sensorsdata.analytics.android.sdk.SensorsDataTrackEventCallBack
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

internal object TrackEventRegistry : SensorsDataTrackEventCallBack {
    private val listeners = CopyOnWriteArrayList<TrackEventListener>()

    fun addListener(listener: TrackEventListener) {
        // The contains check keeps a listener from being added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: TrackEventListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    override fun onTrackEvent(eventName: String?, properties: JSONObject?): Boolean {
        if (eventName == null) return true
        listeners.forEach {
            it.onTrackEvent(eventName, properties)
        }
        return true
    }
}
