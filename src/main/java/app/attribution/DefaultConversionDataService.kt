package app.attribution

import android.content.Context
import app.relink.model.RelinkResult
import com.appsflyer.deeplink.DeepLinkResult
import deeplink.LaunchType
import service.ServiceBinding2

/**
 * Default binding: finds no deep link in attribution data. The code that reads it
 * (app/relink/ChannelAppFlyer) waits in src/pending/java; a service over it binds over this one.
 */
@ServiceBinding2(ConversionDataServiceProvider::class)
class DefaultConversionDataService : ConversionDataServiceProvider, ConversionDataService {
    override fun get(): ConversionDataService = this

    override suspend fun fetchConversionData(
        context: Context, sceneType: LaunchType, startTs: Long, attributionData: Map<String, Any?>
    ): RelinkResult? = null

    override suspend fun fetchDeepLinkData(
        context: Context, sceneType: LaunchType, startTs: Long, deeplinkResult: DeepLinkResult
    ): RelinkResult? = null
}
