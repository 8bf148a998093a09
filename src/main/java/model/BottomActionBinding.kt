package model

import app.transactions.model.ProductBean
import com.google.gson.annotations.SerializedName

/** One plan group (a duration) of the subscription page: its title, its plans, and its product rows. */
data class BottomActionBinding(
    @SerializedName("title") val title: String? = null,
    @SerializedName("items") val items: List<ProductBean> = emptyList(),
    @SerializedName("products") val products: List<BottomActionBinding> = emptyList(),
)
