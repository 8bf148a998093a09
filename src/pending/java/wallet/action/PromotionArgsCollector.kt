/*
 * Pairs each product item with its matching promotion to build OfferItems, keeping the order of
 * the products. Products with no match, or a null response or item list, are left out.
 */
package wallet.action

import app.transactions.model.ProductItem2
import app.transactions.model.PromotionResp
import com.pelneren.moss.business.wallet.impl.ui.offer.OfferItem

class PromotionArgsCollector(
    private val productItems: List<ProductItem2>,
    private val promotionResp: PromotionResp?
) {
    fun collect(): List<OfferItem> {
        val pairs = productItems.map { p ->
            val promotion = promotionResp?.items?.find { it.product?.productId == p.product.productId }
            if (promotion != null) OfferItem(promotion, p) else null
        }.filterNotNull()
        return pairs
    }
}
