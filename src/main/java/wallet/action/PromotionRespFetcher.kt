/*
 * Requests the charge-combo promotion endpoint with no parameters or headers and parses the reply
 * into ApiResult<PromotionResp> using PromotionRespTypeToken. A result that is not a success is
 * logged and still returned. Any exception is reported through NetworkManager and turned into a
 * failed result, so callers always get a result rather than a throw.
 */
package wallet.action

import bean.PromotionResp
import network.manager.NetworkManager
import api.ApiError
import network.result.ApiResult

class PromotionRespFetcher {
    fun fetch(): ApiResult<PromotionResp> {
        val params = emptyMap<String, Any>()

        try {
            val header = mapOf<String, String>()
            val call = NetworkManager.httpService.get(
                "/v1/api/charge/combo/app/promotion",
                params.mapValues { it.value.toString() },
                header,
                null
            )
            val parser = NetworkManager.responseParser
            val httpResponse = call.execute()
            // An empty body falls back to the error body
            val body = httpResponse.body() ?: httpResponse.errorBody()?.string()
            val response: ApiResult<PromotionResp> = parser.getObject(body, PromotionRespTypeToken().type)

            // A failed result is logged at level 6 with its message, or an empty string when there
            // is none.
            if (!response.isSuccess) {
                NetworkManager.config.log(
                    6, "/v1/api/charge/combo/app/promotion",
                    response.error?.message ?: ""
                )
            }
            return response
        } catch (ex: Exception) {
            ex.printStackTrace()
            NetworkManager.handleError(ex, "/v1/api/charge/combo/app/promotion", null)
            // The failed result has error code -9528 and no data, and it keeps the exception for
            // the caller.
            val failure = ApiResult<PromotionResp>(ApiError(-9528), null)
            failure.exception = ex
            return failure
        }
    }
}
