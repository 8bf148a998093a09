package app.transactions.model

import com.google.gson.annotations.SerializedName

/** One credit transaction of the user: [amount] is signed (spent credits are negative); [time] in ms. */
data class TransactionBean(
    @SerializedName("title") val title: String? = null,
    @SerializedName("time") val time: Long? = null,
    @SerializedName("amount") val amount: Long? = null,
)
