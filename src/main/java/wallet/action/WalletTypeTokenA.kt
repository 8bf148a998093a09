package wallet.action

import app.transactions.model.SubscriptionInfo as WalletInfo
import com.google.gson.reflect.TypeToken
import network.result.ApiResult

/**
 * Captures ApiResult<WalletInfo>; WalletTypeTokenC resolves to the same type.
 */
class WalletTypeTokenA : TypeToken<ApiResult<WalletInfo>>()
