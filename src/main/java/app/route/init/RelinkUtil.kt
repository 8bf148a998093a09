/*
 * Starts a relink lookup on the main dispatcher and fetches an MM relink and a Google relink
 * concurrently, both tagged with launch type AppActive and a shared start time. Each non-null URL
 * is wrapped with how long its fetch took. After both finish, if either URL is non-empty, it
 * switches to the background dispatcher and passes one Relink to RelinkHandler.canHandle.
 */
package app.route.init

import app.AppContext
import coroutine.AppDispatchers
import deeplink.LaunchType
import deeplink.RelinkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.relink2.Relink
import app.relink2.RelinkHandler
import service.ServiceLocator

object RelinkUtil {

    fun reLink() {
        // Each call builds a fresh scope with no parent job, so the coroutine is not cancelled
        // with any caller.
        CoroutineScope(AppDispatchers.main()).launch {
            val startTime = System.currentTimeMillis()
            val relinkService = ServiceLocator.get(RelinkService::class.java)
            // Both async blocks start before either await, so the fetches overlap; a reply
            // arriving 300 ms after startTime yields a duration of 300.
            val defMm = async {
                relinkService.fetcher().fetchMm(AppContext.application, LaunchType.AppActive, startTime)?.data?.url?.let {
                    Relink.MMRelink(it, System.currentTimeMillis() - startTime)
                }
            }
            val defGoogle = async {
                relinkService.fetcher().fetchGoogle(AppContext.application, LaunchType.AppActive, startTime)?.data?.url?.let {
                    Relink.GoogleRelink(it, System.currentTimeMillis() - startTime)
                }
            }
            val mm = defMm.await()
            val google = defGoogle.await()
            // Runs only when at least one URL is non-empty; two null or empty results end the
            // coroutine here.
            if (!mm?.url.isNullOrEmpty() || !google?.url.isNullOrEmpty()) {
                withContext(AppDispatchers.background()) {
                    val relinkHandler = ServiceLocator.get(RelinkHandler::class.java)
                    // Prefer MM result if it has a url, otherwise Google one
                    val commit: Relink? = mm?.takeIf { !it.url.isNullOrEmpty() } ?: google
                    commit?.let { relinkHandler.canHandle(it) }
                }
            }
        }
    }
}
