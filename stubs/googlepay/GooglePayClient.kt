/*
 * Stand-in for the app's Google Play billing client (a billing service: the Play Billing library
 * cannot reach the Play Store here). It keeps the application it is set up with and answers every
 * purchase and subscription as not paid; it never opens a purchase flow. Product-detail queries
 * answer from the store listing below, which holds the products the backend stand-in sells (as the
 * store's console would list them), priced as the server prices them, in US dollars.
 */
package googlepay

import android.app.Activity
import android.app.Application
import app.subscribe.OperationResult
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.storeProductDetails

object GooglePayClient {
    /** Error code of every purchase and subscription: billing is not available. */
    const val BILLING_UNAVAILABLE = 3

    /** A product in the store listing: [offerId] is set for a subscription's offer, null for a one-time product. */
    data class StoreProduct(val productId: String, val priceCents: Long, val offerId: String? = null)

    /** The store listing: the credit packs (one-time, by pack name) and the subscription plans. */
    val storeProducts: List<StoreProduct> = listOf(
        StoreProduct("Starter", 99), StoreProduct("Plus", 499), StoreProduct("Pro", 999),
        StoreProduct("moss_sub_week", 299, "week-offer"), StoreProduct("moss_sub_month", 999, "month-offer"),
        StoreProduct("moss_sub_year", 5999, "year-offer"),
    )

    /**
     * What the store answers to a purchase or subscription of a product ([extraInfo] is the app's
     * order reference): not paid. Only a test may put another answer here.
     */
    @Volatile
    var storeAnswer: (productId: String, extraInfo: String?) -> OperationResult =
        { _, _ -> OperationResult(false, BILLING_UNAVAILABLE, "Billing unavailable") }

    /** The application given to [init]; null until then. */
    var application: Application? = null
        private set

    fun init(application: Application) {
        this.application = application
    }

    suspend fun launchPurchase(activity: Activity, productId: String, extraInfo: String?): OperationResult =
        storeAnswer(productId, extraInfo)

    suspend fun launchSubscription(
        activity: Activity, productId: String, basePlanId: String?, offerId: String?, extraInfo: String?
    ): OperationResult = storeAnswer(productId, extraInfo)

    /** Product details for [productIds] of [productType] ("inapp" or "subs") that the store listing holds. */
    suspend fun queryProductDetails(productIds: List<String>, productType: String): ProductDetailsResult? {
        val subs = productType == BillingClient.ProductType.SUBS
        val found = storeProducts.filter { it.productId in productIds && (it.offerId != null) == subs }
        return ProductDetailsResult(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            found.map { storeProductDetails(it.productId, productType, it.priceCents * 10_000, it.offerId) },
        )
    }
}
