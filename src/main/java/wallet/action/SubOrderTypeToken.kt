/*
 * Gives Gson the full generic type ApiResult<SubscriptionInfo> for parsing.
 */
package wallet.action

import app.transactions.model.SubscriptionInfo
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

class SubOrderTypeToken: TypeToken<ApiResult<SubscriptionInfo>>()
