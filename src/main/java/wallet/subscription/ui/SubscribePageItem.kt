/*
 * Adapts a BottomActionBinding into a list item, taking its title and first product's items,
 * defaulting both to empty.
 */
package wallet.subscription.ui

import list.ListItem
import model.BottomActionBinding

data class SubscribePageItem(val bean: BottomActionBinding) : ListItem {

    val title = bean.title ?: ""

    val items = bean.products.firstOrNull()?.items ?: listOf()

    var subscribeButtons: List<SubscriptionCardBinder.Item> = emptyList()

    override val id: Long
        get() = hashCode().toLong()
}
