package wallet.action

import app.transactions.model.ItemSet as WalletStatus
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

/**
 * Captures ApiResult<WalletStatus>; WalletTypeTokenD resolves to the same type.
 */
class WalletTypeTokenB : TypeToken<ApiResult<WalletStatus>>()
