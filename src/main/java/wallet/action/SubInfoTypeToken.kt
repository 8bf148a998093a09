/*
 * Gives Gson the full generic type ApiResult<TransactionsResp> for parsing.
 */
package wallet.action

import app.transactions.model.TransactionsResp
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

class SubInfoTypeToken: TypeToken<ApiResult<TransactionsResp>>()
