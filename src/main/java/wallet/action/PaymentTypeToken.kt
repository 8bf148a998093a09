/*
 * Gives Gson the full generic type ApiResult<PayChargeResp> for parsing.
 */
package wallet.action

import bean.PayChargeResp as PaymentResp
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

class PaymentTypeToken : TypeToken<ApiResult<PaymentResp>>()
