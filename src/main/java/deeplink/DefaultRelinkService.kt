package deeplink

import android.app.Application
import app.relink.model.RelinkResult
import service.ServiceBinding2

/**
 * Default binding of the relink module: neither channel finds a link. The channels' own code
 * (app/relink) waits in src/pending/java; a service over it binds over this one.
 */
@ServiceBinding2(RelinkService::class)
class DefaultRelinkService : RelinkService, RelinkService.Fetcher {
    override fun fetcher(): RelinkService.Fetcher = this

    override suspend fun fetchMm(application: Application, launchType: LaunchType, startTime: Long): RelinkResult? = null

    override suspend fun fetchGoogle(application: Application, launchType: LaunchType, startTime: Long): RelinkResult? = null
}
