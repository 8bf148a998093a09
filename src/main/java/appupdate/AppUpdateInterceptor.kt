package appupdate

import api.ResponseCode
import app.settings.AppSettingService
import app.update.AppUpdateChecker
import com.pelneren.moss.common.util.isNotNullOrEmpty
import network.Configurable
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import service.ServiceBinding
import service.ServiceLocator
import update.CheckVersionResp

/**
 * Watches every network response for a `statusInfo.code` equal to
 * [ResponseCode.NEED_UPDATE]. When the response carries a `message` and an
 * update url is configured, the in-app update dialog is shown through
 * [AppUpdateChecker.checkUpdate].
 */
@ServiceBinding(Configurable::class)
class AppUpdateInterceptor : Configurable {

	private var updatePrompted = false

	override fun intercept(chain: Interceptor.Chain): Response {
		val response = chain.proceed(chain.request())
		// peekBody leaves the body readable downstream. A body that is not a JSON object (a file,
		// an HTML page, an empty body) carries no status code and is passed on as it came.
		val json = try { JSONObject(response.peekBody(Long.MAX_VALUE).string()) } catch (e: JSONException) { return response }
		val statusInfoCode = json.optJSONObject("statusInfo")?.optInt("code")

		if (statusInfoCode == ResponseCode.NEED_UPDATE.code) {
			val statusInfo = json.optJSONObject("statusInfo")
			val message = statusInfo?.optString("message")
			val updateUrl = ServiceLocator.getService(AppSettingService::class.java).setting.endPointUpdateUrl()
			// updatePrompted suppresses repeated prompts from later responses until the
			// checkUpdate callback clears it.
			if (message.isNotNullOrEmpty() && updateUrl.isNotNullOrEmpty() && !updatePrompted) {
				updatePrompted = true
				AppUpdateChecker.checkUpdate(
					// The server refuses this version: the forced update (type 2), which only offers update or exit.
					CheckVersionResp(message, updateUrl, 0, 2)
				) { updatePrompted = false }
			}
		}
		return response
	}
}
