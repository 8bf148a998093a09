/*
 * Gives Gson the full generic type ApiResult<ItemSet> for parsing.
 */
package wallet.action

import app.transactions.model.ItemSet
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

class SubPlanTypeToken: TypeToken<ApiResult<ItemSet>>()
