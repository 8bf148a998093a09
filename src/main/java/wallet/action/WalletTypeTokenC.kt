package wallet.action

import app.transactions.model.SubscriptionInfo as WalletInfo
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

/**
 * Same ApiResult<WalletInfo> type as WalletTypeTokenA, as a separate class.
 */
class WalletTypeTokenC : TypeToken<ApiResult<WalletInfo>>()
