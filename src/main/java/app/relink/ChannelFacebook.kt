/*
 * Reports a Facebook-sourced deep link to MeerkatReporter and returns its relink response.
 */
package app.relink

import android.app.Application
import app.device.MeerkatReporter
import app.relink.model.RelinkResult
import deeplink.LaunchType
import com.google.gson.JsonObject
import log.Logger

object ChannelFacebook {

    private fun formatRelinkLog(newUri: String, startTime: Long): String {
        return "facebook relink newUri:$newUri duration:${System.currentTimeMillis() - startTime}"
    }

    private fun JsonObject.addChannelDeeplink(newUri: String) {
        addProperty("channel_deeplink", newUri)
    }

    /**
     * Returns whatever relinkResponse gives for request type "facebook", with the URI attached
     * under channel_deeplink; the elapsed time since startTime is logged lazily.
     */
    suspend fun relink(scope: LaunchType, application: Application, newUri: String, startTime: Long): RelinkResult? {
        Logger.debug("ChannelFacebook") { formatRelinkLog(newUri, startTime) }
        return MeerkatReporter.relinkResponse(requestType = "facebook") {
            addChannelDeeplink(newUri = newUri)
        }
    }
}
