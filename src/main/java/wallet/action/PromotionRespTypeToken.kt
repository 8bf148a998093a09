/*
 * Gives Gson the full generic type ApiResult<PromotionResp> for parsing.
 */
package wallet.action

import bean.PromotionResp
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

class PromotionRespTypeToken : TypeToken<ApiResult<PromotionResp>>()
