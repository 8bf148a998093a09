/*
 * Stand-in for the app's Google Play billing client (a billing service: the Play Billing library
 * cannot reach the Play Store here). It keeps the application it is set up with and answers every
 * purchase and subscription as not paid; it never opens a purchase flow, and product queries
 * return no details (the store is unavailable).
 */
package googlepay

import android.app.Activity
import android.app.Application
import app.subscribe.OperationResult
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResult

object GooglePayClient {
    /** Error code of every purchase and subscription: billing is not available. */
    const val BILLING_UNAVAILABLE = 3

    /** The application given to [init]; null until then. */
    var application: Application? = null
        private set

    fun init(application: Application) {
        this.application = application
    }

    suspend fun launchPurchase(activity: Activity, productId: String, extraInfo: String?): OperationResult =
        OperationResult(false, BILLING_UNAVAILABLE, "Billing unavailable")

    suspend fun launchSubscription(
        activity: Activity, productId: String, basePlanId: String?, offerId: String?, extraInfo: String?
    ): OperationResult = OperationResult(false, BILLING_UNAVAILABLE, "Billing unavailable")

    /** Product details for [productIds] of [productType] ("inapp" or "subs"): none, the store is unavailable. */
    suspend fun queryProductDetails(productIds: List<String>, productType: String): ProductDetailsResult? =
        ProductDetailsResult(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).build(),
            null,
        )
}
