package deeplink

import android.app.Application
import app.relink.model.RelinkResult

/** The relink module: fetches the deferred deep link a launch came with, per channel. */
interface RelinkService {
    fun fetcher(): Fetcher

    interface Fetcher {
        /** The link of the app's own ("mm") channel for this launch, or null. */
        suspend fun fetchMm(application: Application, launchType: LaunchType, startTime: Long): RelinkResult?

        /** The link of the Google Play install-referrer channel for this launch, or null. */
        suspend fun fetchGoogle(application: Application, launchType: LaunchType, startTime: Long): RelinkResult?
    }
}
