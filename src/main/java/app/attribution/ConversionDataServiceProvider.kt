package app.attribution

import android.content.Context
import app.relink.model.RelinkResult
import com.appsflyer.deeplink.DeepLinkResult
import deeplink.LaunchType

/** Gives the service that turns attribution data into the deep link it carries. */
interface ConversionDataServiceProvider {
    fun get(): ConversionDataService
}

interface ConversionDataService {
    /** The deep link in the attribution SDK's conversion data, or null. */
    suspend fun fetchConversionData(
        context: Context, sceneType: LaunchType, startTs: Long, attributionData: Map<String, Any?>
    ): RelinkResult?

    /** The deep link in the attribution SDK's deep-link result, or null. */
    suspend fun fetchDeepLinkData(
        context: Context, sceneType: LaunchType, startTs: Long, deeplinkResult: DeepLinkResult
    ): RelinkResult?
}
