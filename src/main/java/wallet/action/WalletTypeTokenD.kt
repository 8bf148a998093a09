package wallet.action

import app.transactions.model.ItemSet as WalletStatus
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

/**
 * Same ApiResult<WalletStatus> type as WalletTypeTokenB, as a separate class.
 */
class WalletTypeTokenD : TypeToken<ApiResult<WalletStatus>>()
