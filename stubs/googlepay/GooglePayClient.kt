/*
 * Stand-in for the app's Google Play billing client (a billing service: the Play Billing library
 * cannot reach the Play Store here). It keeps the application it is set up with and answers every
 * purchase and subscription as not paid; it never opens a purchase flow.
 */
package googlepay

import android.app.Activity
import android.app.Application
import app.subscribe.OperationResult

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
}
