/*
 * Gson model for one page of transactions, with a flag for whether more follow.
 */
package app.transactions.model

import com.google.gson.annotations.SerializedName

data class TransactionsResp(
    @SerializedName("transactions")
    val transactions : List<TransactionBean>? = null,
    @SerializedName("has_more")
    val hasMore: Boolean? = null
)
