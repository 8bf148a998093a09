/*
 * Handles deferred deep links by opening their URL through a route activity, and records each
 * handled URL so the same link is not opened twice. canHandle checks a pending map; the first time
 * it sees a URL, it stores the Relink and then opens it. It opens the link at once on the current
 * activity, or waits for the next created activity through a one-shot lifecycle callback. Opening
 * logs an attribution event and passes the URL to the RelinkHandler from the service locator, and
 * parseRelink reads stored links back by URL.
 */
package app.router.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.analytics.Event
import app.common.util.AppFrontBackHelper
import app.AppContext
import bean.RelinkBean
import app.relink2.Relink
import app.relink2.RelinkHandler
import app.route.init.RouteInitializer
import service.ServiceBinding
import service.ServiceLocator
import com.pelneren.moss.business.router.impl.route.RouteActivity
import log.Logger

@ServiceBinding(RelinkHandler::class)
class RouterImpl : RelinkHandler {

    /**
     * The name comes from the RouteInitializer service, which is loaded again on every call.
     */
    override fun getName(): String = ServiceLocator.load(RouteInitializer::class.java).getRouteName()

    override fun open(context: Context?, schema: String) {
        RouteActivity.start(context = context, schemaUrl = schema)
    }

    override fun prepare(bean: RelinkBean) {

    }

    /**
     * Returns true for both new and repeated URLs, and false only when an exception is thrown
     * while handling.
     */
    override fun canHandle(relinkType: Relink): Boolean = try {
        Logger.info("RouterImpl") {
            "handleRelinkDeepLink url:${relinkType.url}"
        }
        // A URL already in the map was handled before, so it is not reopened.
        if (pendingDeepLinks.containsKey(relinkType.url)) {
            Logger.info("RouterImpl") {
                "handled same deepLink just now  url:${relinkType.url}"
            }
            true
        } else {
            // The URL is recorded before opening, so a second call with it takes the duplicate
            // branch, even while it still waits for an activity.
            pendingDeepLinks[relinkType.url] = relinkType

            val activity = AppFrontBackHelper.currentActivity

            // With no current activity, opening is deferred until some activity is created.
            if (activity == null) {
                AppContext.application.registerActivityLifecycleCallbacks(object :
                    Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(
                        activity: Activity,
                        savedInstanceState: Bundle?
                    ) {
                        // Unregisters first, so only the first created activity opens the link.
                        AppContext.application.unregisterActivityLifecycleCallbacks(this)
                        openRelinkDeepLink(activity, relinkType)
                    }

                    override fun onActivityStarted(activity: Activity) {
                    }

                    override fun onActivityResumed(activity: Activity) {
                    }

                    override fun onActivityPaused(activity: Activity) {
                    }

                    override fun onActivityStopped(activity: Activity) {
                    }

                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                    }

                    override fun onActivityDestroyed(activity: Activity) {
                    }

                })

            } else {
                openRelinkDeepLink(activity, relinkType)
            }
            true
        }
    } catch (e: Exception) {
        Logger.error("RouterImpl") {
            "handleRelinkDeepLink error:${e.message}"
        }
        false
    }

    override fun parseRelink(relinkUrl: String): Relink? {
        return pendingDeepLinks[relinkUrl]
    }

    private fun openRelinkDeepLink(activity: Activity, relink: Relink) {
        Event(
            name = "attribution_active_event",
            params = mutableMapOf(
                "attribution_platform" to relink.name,
                "deferred_deep_link" to relink.url,
            )
        ).trackWithoutPage()
        val host = Uri.parse(relink.url).host

        // Opens the URL through whatever RelinkHandler the service locator returns, with the
        // activity as context.
        ServiceLocator.load(RelinkHandler::class.java).open(activity, relink.url)

    }

    /**
     * Entries are never removed here, so each URL is opened at most once per instance.
     */
    private val pendingDeepLinks = mutableMapOf<String, Relink>()
}
