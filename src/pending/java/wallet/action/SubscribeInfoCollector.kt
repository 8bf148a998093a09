/*
 * Pairs each product item with the page-info product that has the same id, keeping the product
 * order and dropping items with no match. For example, items with ids 1 and 2 and page info only
 * for 2 give one Item.
 */
package wallet.action

import app.transactions.model.ProductItem2
import app.transactions.model.SubscribePageInfo
import wallet.subscription.ui.SubscriptionCardBinder

class SubscribeInfoCollector(
    private val productItems: List<ProductItem2>,
    private val pageInfo: SubscribePageInfo
) {
    fun collect(): List<SubscriptionCardBinder.Item> {
        val list = productItems.map { p ->
            val productInfo = pageInfo.products?.firstOrNull {
                it.productId == p.product.productId
            }
            if (productInfo != null) SubscriptionCardBinder.Item(productInfo, p) else null
        }.filterNotNull()

        return list
    }
}
