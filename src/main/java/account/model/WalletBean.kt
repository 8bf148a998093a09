/*
 * Carries the wallet's dCoin amount as a string that defaults to "0" when absent; hasDCoin is
 * false only when that string is empty or blank.
 */
package account.model

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class WalletBean(
    @SerializedName("dCoin")
    val dCoin: String = "0"
) : Parcelable {

    /**
     * Indicate if dCoin earning amount value available.
     */
    val hasDCoin: Boolean
        get() = !dCoin.isBlank()

    override fun toString(): String {
        return "UserWalletBean(dCoin=$dCoin)"
    }
}
