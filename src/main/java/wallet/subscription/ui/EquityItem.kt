/*
 * One equity list row; its id hashes the description, so equal descriptions collide.
 */
package wallet.subscription.ui

import list.ListItem

class EquityItem(
    val desc: String,
    val icon: String,
    val detail: String
) : ListItem {

    val hasDetail: Boolean
        get() = detail.isNotEmpty()


    override val id: Long get() {
        return desc.hashCode().toLong()
    }
}
