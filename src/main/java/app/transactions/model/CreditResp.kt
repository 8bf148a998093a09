/*
 * Wraps a nullable list of CreditCombo entries parsed from the JSON key creditComboList.
 */
package app.transactions.model

import com.google.gson.annotations.SerializedName

data class CreditResp(
    @SerializedName("creditComboList")
    val creditComboList: List<CreditCombo>? = null,
)
