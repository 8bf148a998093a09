/*
 * Gives Gson the full generic type ApiResult<CreditResp> for parsing.
 */
package wallet.action

import app.transactions.model.CreditResp as RechargeResp
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

class RechargeTypeToken : TypeToken<ApiResult<RechargeResp>>()
