package account.model

import com.google.gson.annotations.SerializedName

/**
 *  The response contains the user info and wallet info
 */
data class UserInfoResp(
    @SerializedName("userInfo") val userBean: UserBean = UserBean(),
    @SerializedName("wallet") val walletBean: WalletBean = WalletBean()
) {

    /**
     * Indicate if user info and wallet info are all available
     */
    val isComplete: Boolean
        get() {
            // dCoin defaults to "0", which passes hasDCoin, so only a blank dCoin fails this
            // check.
            return userBean.hasUserId && walletBean.hasDCoin
        }

    override fun toString(): String {
        return "UserInfoResp(userBean=$userBean, walletBean=$walletBean)"
    }
}
