package app.relink

import android.app.Application
import android.content.Context
import app.attribution.ConversionDataService
import app.attribution.ConversionDataServiceProvider
import app.device.buildAppInfo
import app.device.reportAppActive
import app.relink.model.RelinkResult
import com.appsflyer.deeplink.DeepLinkResult
import deeplink.LaunchType
import deeplink.RelinkService
import service.ServiceBinding

/**
 * The relink module over its channels: the app's own ("mm") attribution service answers the
 * launch's app-active report with the link it matched, and Google Play's install referrer is
 * matched by the same service.
 */
@ServiceBinding(RelinkService::class)
class RelinkServiceImpl : RelinkService, RelinkService.Fetcher {
    override fun fetcher(): RelinkService.Fetcher = this

    override suspend fun fetchMm(application: Application, launchType: LaunchType, startTime: Long): RelinkResult? =
        reportAppActive(buildAppInfo())

    override suspend fun fetchGoogle(application: Application, launchType: LaunchType, startTime: Long): RelinkResult? =
        ChannelGoogleS2S.relink(launchType, application, startTime)
}

/** The deep links in the attribution SDK's conversion data and deep-link results ([ChannelAppFlyer]). */
@ServiceBinding(ConversionDataServiceProvider::class)
class ConversionDataServiceImpl : ConversionDataServiceProvider, ConversionDataService {
    override fun get(): ConversionDataService = this

    override suspend fun fetchConversionData(
        context: Context, sceneType: LaunchType, startTs: Long, attributionData: Map<String, Any?>
    ): RelinkResult? = ChannelAppFlyer.resolveConversion(context.applicationContext as Application, startTs, attributionData)

    override suspend fun fetchDeepLinkData(
        context: Context, sceneType: LaunchType, startTs: Long, deeplinkResult: DeepLinkResult
    ): RelinkResult? = ChannelAppFlyer.resolveUdl(context.applicationContext as Application, startTs, deeplinkResult)
}
