/*
 * Collects attribution identifiers on the IO dispatcher and returns them in one map. The map holds
 * the advertising ID and the pair's boolean, stored as an int under "lat", plus the Firebase app
 * instance ID when one exists.
 */
package app.convertdata.impl

import app.AppContext
import app.device.ConvertDataProvider
import app.relink.ChannelGoogleS2S
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelneren.moss.common.util.isNotNullOrBlank
import coroutine.AppDispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import log.Logger
import service.ServiceBinding

@ServiceBinding(ConvertDataProvider::class)
class ConvertDataProviderImpl: ConvertDataProvider {
    override suspend fun getConvertData(): Map<String, Any?> = withContext(AppDispatchers.io()){
        val resultMap = mutableMapOf<String, Any?>()

        val gaidResult = ChannelGoogleS2S.getAdvertisingIdInfo2(AppContext.application)
        resultMap["advertising_id"] = gaidResult.first
        resultMap["lat"] = ChannelGoogleS2S.booleanToInt(gaidResult.second)

        // await suspends until the Firebase task finishes, and a failed task throws out of this
        // call; a null or blank ID leaves "firebase_id" out of the map rather than storing it
        // empty.
        FirebaseAnalytics.getInstance(AppContext.application)
            .appInstanceId.await().let {
                if(it.isNotNullOrBlank()) resultMap["firebase_id"] = it
            }

        Logger.log("ConvertDataProviderImpl") { "getConvertData: $resultMap--gaidResult:$gaidResult" }
        resultMap
    }
}
