/*
 * Builds a named analytics event from typed params and sends it through the SensorsDataAPI SDK,
 * merged with common user and device params and with params from the page host found for an
 * activity, view or fragment. Each tracking path ends in track, which merges the maps, fills
 * "source_page" and "page", sends the JSON and then hands the merged map to every MapEventListener
 * from ServiceLocator. Until the companion's initialized flag is true, events are queued on the
 * main thread in events. reset replays them without page data.
 */
package app.analytics

import event.EventModel
import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import app.common.util.JsonUtils
import app.common.util.LongUtils
import app.common.util.MainHandler
import com.pelneren.moss.common.util.isNotNullOrEmpty
import app.privacy.PrivacyController
import app.ui.ViewModelHost
import app.ui.findEventHost
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import app.AppContext
import java.util.concurrent.CopyOnWriteArrayList
import log.Logger
import org.json.JSONObject
import service.ServiceLocator
import web.WebVersionManager

class Event(val name: String, val params: MutableMap<String, Any> = mutableMapOf()) {

    /**
     * A null key skips the put, and a null value is stored as 0. Each put method returns this so
     * calls can be chained.
     */
    fun putInt(key: String?, value: Int?): Event {
        key?.let { params[it] = value ?: 0 }
        return this
    }

    fun putLong(key: String?, value: Long?): Event {
        key?.let { params[it] = value ?: 0L }
        return this
    }

    fun putString(key: String?, value: String?): Event {
        key?.let { params[it] = value ?: "" }
        return this
    }

    fun putBoolean(key: String?, value: Boolean): Event {
        key?.let { params[it] = value }
        return this
    }

    fun trackActivity(activity: Activity) {
        // For an activity, only a host whose pageName is not null or empty is accepted.
        val page = activity.findEventHost {
            it.pageName().isNotNullOrEmpty()
        }
        trackPage(page)
    }

    fun trackView(view: View?) {
        val page = view?.findEventHost()
        trackPage(page)
    }

    fun trackFragment(fragment: Fragment) {
        val page = fragment.findEventHost()
        trackPage(page)
    }

    /** Tracks the event on the page of [fragment] (as [trackFragment]). */
    fun send(fragment: Fragment) = trackFragment(fragment)

    fun trackPage(page: ViewModelHost<*>?) {
        // If the host's eventModel is not an EventModel, the model is null. With no host, the page
        // name is "" and there are no page params.
        val pageModel = page?.eventModel() as? EventModel
        onBeforeTrack(pageModel)
        val pageName = page?.pageName() ?: ""
        val pageParams = page?.eventParams() ?: mutableMapOf()
        track(pageName, pageParams, pageModel)
    }

    /**
     * With a null page name no "page" key is added, and "source_page" is "" unless one of the maps
     * already holds it.
     */
    fun trackWithoutPage() {
        track(null, mutableMapOf(), null)
    }

    fun trackPageView(pageName: String, eventModel: EventModel) {
        onBeforeTrack(eventModel)
        track(pageName, mutableMapOf(), eventModel)
    }

    fun onBeforeTrack(pageModel: EventModel?) {

    }

    /**
     * Throws on the first own or common param that is not a Number, String or Boolean, or that is
     * a Byte. Only Long values are range-checked: 9_000_000_000_000_001L throws, while a Double of
     * any size passes.
     */
    fun checkParams() {
        (params + commonParams).forEach {
            val param = it.value
            val isBasicType =
                param is Number || param is String || param is Boolean
            val isNotSupportNumberType = param is Byte
            if (!isBasicType || isNotSupportNumberType) {
                throw IllegalArgumentException("Event:$name  param:${it.key} 's type not supported!")
            }
            if (param is Long) {
                if (param > 9000000000000000 || param < -9000000000000000) {
                    throw IllegalArgumentException("Event:$name  param:${it.key} 's value exceed limit")
                }
            }
        }
    }

    fun track(pageName: String? = null, pageParams: Map<String, Any>, page: EventModel?) {
        if (initialized) {
            // Each += overwrites earlier keys, so page params beat common params, and common
            // params beat the event's own. An own "user_id" is always replaced by the common
            // value.
            val sumParams = mutableMapOf<String, Any>()
            sumParams += params
            sumParams += commonParams
            sumParams += pageParams
            // "source_page" is only filled when none of the three maps already supplies it.
            if (!sumParams.containsKey("source_page")) {
                val soucePageName = page?.sourcePageName() ?: ""
                sumParams["source_page"] = soucePageName
            }
            // "page" is set after the merge, so it overrides any "page" key that came from the
            // params.
            if (pageName != null) {
                sumParams["page"] = pageName
            }
            val sumJson = JSONObject(sumParams)
            SensorsDataAPI.sharedInstance().track(name, sumJson)


            ServiceLocator.getAll(MapEventListener::class.java).forEach {
                it.trackEvent(name, sumParams)
            }

        } else {
            // Kept until the SDK is initialized; replayed by reset()
            MainHandler.post {
                // reset may have run before this posted block does. In that case the event is sent
                // at once with its page data instead of being queued.
                if (initialized) return@post track(pageName, pageParams, page)
                // A queued event keeps only its own params, because reset replays it through
                // trackWithoutPage.
                events.add(this@Event)
                Logger.log("Event-Sender") {
                    "sendEvent $name sdk not init"
                }
            }
        }
    }

    /**
     * This is rebuilt on every read. "event_time" is the moment track sends, so a queued event
     * carries its replay time, not its creation time.
     */
    val commonParams
        get() = mapOf(
            "uuid" to PrivacyController.getAndroidIdOrEmpty(),
            "user_id" to AppContext.info.userId(),
            "device_id" to AppContext.info.deviceId(),
            "inhouse_device_id" to AppContext.info.deviceId(),
            "event_time" to System.currentTimeMillis(),
            "channel" to AppContext.info.channel(),
            "app_id" to AppContext.info.appId(),
            "client" to "App",
            "network_env" to networkEnv,
            "hailuo_user_id" to (if (AppContext.info.isLogin()) AppContext.info.platformUserId() else ""),
            "login_id" to (if (AppContext.info.isLogin()) AppContext.info.userId() else ""),
            "web_version" to WebVersionManager.webVersion(),
            "appsflyer_id" to PrivacyController.getAfDidOrEmpty(),
            "web_version_code" to LongUtils.toIntOrDefault(WebVersionManager.webVersionCode(), -1)
        )

    companion object {

        const val ENV_PROD = "prod"
        const val ENV_TEST = "test"
        const val ENV_PRE = "pre"

        // The queue is shared by all instances. CopyOnWriteArrayList lets reset iterate a snapshot
        // while the list is changed.
        val events = CopyOnWriteArrayList<Event>()

        @JvmStatic
        var networkEnv = ENV_PROD


        // Volatile, so a flag set by reset on one thread is seen by track calls on other threads.
        @Volatile
        @JvmStatic
        var initialized = false

        @JvmStatic
        fun toJson(map: Map<String, Any?>): String =
            JsonUtils.gson().toJson(map)


        fun reset() {
            // The flag is set before the replay, so each replayed track sends instead of queueing
            // again.
            initialized = true
            events.forEach {
                it.trackWithoutPage()
            }
            events.clear()
        }
    }
}

/** An event whose params may hold nulls (as SDK callbacks hand them over): null entries are dropped. */
fun Event(name: String, params: Map<String, Any?>): Event =
    Event(name, params.filterValues { it != null }.mapValues { it.value as Any }.toMutableMap())
