package app.subscribe

import android.app.Activity
import app.transactions.model.ProductItem
import app.transactions.model.ProductPriceItem

/**
 * The store payment service (bound by googlepay.GooglePayImpl): one-time purchases, subscriptions,
 * and the store's price details for the server's products.
 */
interface PaymentService {
    suspend fun purchase(activity: Activity, request: PurchaseRequest, product: AliPaymentProduct): OperationResult

    suspend fun subscribe(activity: Activity, request: PurchaseRequest, info: ProductLinkInfo): OperationResult

    suspend fun fillProductDetails(items: List<ProductItem>): List<ProductPriceItem>

    suspend fun fillSubscribeProductDetails(items: List<ProductItem>): List<ProductPriceItem>
}
