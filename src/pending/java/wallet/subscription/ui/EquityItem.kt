package wallet.subscription.ui

import model.ListItem

class EquityItem(
    val desc: String,
    val icon: String,
    val detail: String
) : ListItem {

    val hasDetail: Boolean
        get() = detail.isNotEmpty()


    /**
     * The id comes from desc, so two items with the same desc share one id.
     */
    override fun getId(): Long {
        return desc.hashCode().toLong()
    }
}
