/*
 * Carries out purchases, subscriptions and price lookups by handing each to GooglePayClient.
 * Purchase and subscribe first check the network and return a failed OperationResult with code
 * 1004 when it is down. The two price methods query product details by type ("inapp" or "subs").
 * They copy price fields from the matching ProductDetails into a new ProductPriceItem per input
 * item, keeping input order. Items with no match are left out, so the result can be shorter than
 * the input.
 */
package googlepay

import android.app.Activity

import com.android.billingclient.api.ProductDetails

import app.subscribe.AliPaymentProduct
import app.subscribe.OperationResult
import app.subscribe.PaymentService
import app.subscribe.ProductLinkInfo
import app.subscribe.PurchaseRequest
import app.transactions.model.ProductItem
import app.transactions.model.ProductPriceItem

import com.pelneren.moss.common.util.ColorUtils

import log.Logger

import service.ServiceBinding

/**
 * Google Play 支付实现
 */
@ServiceBinding(PaymentService::class)
class GooglePayImpl : PaymentService {

    /**
     * Only the product's id and extraInfo reach the client; the request argument is not used here.
     */
    override suspend fun purchase(
        activity: Activity,
        request: PurchaseRequest,
        product: AliPaymentProduct
    ): OperationResult {
        if (!ColorUtils.isNetworkAvailable()) {
            return OperationResult(
                false,
                1004,
                "No network"
            )
        }
        // The purchase result comes straight from GooglePayClient; this class adds no retry or
        // mapping.
        return GooglePayClient.launchPurchase(
            activity,
            product.productId,
            product.extraInfo
        )
    }

    override suspend fun subscribe(
        activity: Activity,
        request: PurchaseRequest,
        info: ProductLinkInfo
    ): OperationResult {
        if (!ColorUtils.isNetworkAvailable()) {
            return OperationResult(
                false,
                1004,
                "No network"
            )
        }
        // Base plan and offer ids pick which subscription offer the client launches.
        return GooglePayClient.launchSubscription(
            activity,
            info.productId,
            info.basePlanId,
            info.offerId,
            info.extraInfo
        )
    }

    override suspend fun fillProductDetails(items: List<ProductItem>): List<ProductPriceItem> {
        val ids = items.map { it.productId }
        // A null result makes every lookup below fail, so an empty list is returned.
        val productResult = GooglePayClient.queryProductDetails(ids, "inapp")

        val out = mutableListOf<ProductPriceItem>()
        // return@forEach skips only the current item, so ids missing from the store response are
        // dropped.
        items.forEach { pi ->
            val pd = productResult?.productDetailsList
                ?.firstOrNull { it.productId == pi.productId } ?: return@forEach

            val twin = ProductPriceItem(pi).apply {
                // An item without one-time offer details is still added, with empty price text, 0
                // micros and an empty currency code.
                formPrice = pd.oneTimePurchaseOfferDetails?.formattedPrice.orEmpty()
                priceAmountMicros = pd.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
                priceSymbol = pd.oneTimePurchaseOfferDetails?.priceCurrencyCode.orEmpty()
            }
            out += twin
        }
        return out
    }

    /**
     * Subscription prices come from the offer whose offerId equals the item's offerId.
     */
    override suspend fun fillSubscribeProductDetails(items: List<ProductItem>): List<ProductPriceItem> {
        val ids = items.map { it.productId }
        val productResult = GooglePayClient.queryProductDetails(ids, "subs")

        val out = mutableListOf<ProductPriceItem>()
        // An item is added only when a matching offer exists, unlike the in-app method, which adds
        // any item with details.
        items.forEach { pi ->
            val pd = productResult?.productDetailsList
                ?.firstOrNull { it.productId == pi.productId } ?: return@forEach

            val twin = ProductPriceItem(pi)
            Logger.log(TAG) { separatorStart() }
            // A null offerId is compared as empty text; only the first matching offer is used.
            pd.subscriptionOfferDetails?.firstOrNull { it.offerId.orEmpty() == pi.offerId }?.let { offer ->
                // 首个定价阶段的价格
                offer.pricingPhases.pricingPhaseList.firstOrNull()?.let { phase ->
                    twin.formPrice = phase.formattedPrice
                    twin.priceAmountMicros = phase.priceAmountMicros
                    twin.priceSymbol = phase.priceCurrencyCode
                }
                // 多个定价阶段时，取最后阶段的价格
                if (offer.pricingPhases.pricingPhaseList.size > 1) {
                    offer.pricingPhases.pricingPhaseList.lastOrNull()?.let { phase ->
                        twin.originalPriceAmountMicros = phase.priceAmountMicros
                        twin.originalFormPrice = phase.formattedPrice
                    }
                }
                // The item is added even if the offer has no pricing phases, then with its price
                // fields left as built by ProductPriceItem(pi).
                out.add(twin)
            }
            // Every offer of the product is logged with all its phases, not just the matched one,
            // which helps compare ids.
            pd.subscriptionOfferDetails?.forEach { offer ->
                Logger.log(TAG) { logSubscriptionDetail(pd) }
                Logger.log(TAG) { logOfferId(offer) }
                Logger.log(TAG) { logBasePlanId(offer) }
                Logger.log(TAG) { logSeparator() }

                offer.pricingPhases.pricingPhaseList.forEach { phase ->
                    Logger.log(TAG) { logFormattedPrice(phase) }
                    Logger.log(TAG) { logBillingPeriod(phase) }
                    Logger.log(TAG) { logPriceAmountMicros(phase) }
                    Logger.log(TAG) { logBillingCycleCount(phase) }
                    Logger.log(TAG) { logRecurrenceMode(phase) }
                }

                Logger.log(TAG) { logSeparatorBottom() }
            }

            // The closing marker is logged for each item that has details, even when none of its
            // offers matched.
            Logger.log(TAG) { separatorEnd() }
        }
        return out
    }

    companion object {
        /**
         * Tag used for all log lines from this class.
         */
        const val TAG = "GooglePayImpl"
        private fun separatorStart(): String = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
        private fun separatorEnd(): String = "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"
        private fun logSubscriptionDetail(pd: ProductDetails): String =
            "subscriptionOfferDetails-detail: ${pd.productId}"
        private fun logOfferId(offer: ProductDetails.SubscriptionOfferDetails): String =
            "subscriptionOfferDetails-offerId: ${offer.offerId}"
        private fun logBasePlanId(offer: ProductDetails.SubscriptionOfferDetails): String =
            "subscriptionOfferDetails-basePlanId: ${offer.basePlanId}"
        private fun logSeparator(): String =
            "-----------------------------------------------------------"
        private fun logFormattedPrice(phase: ProductDetails.PricingPhase): String =
            "subscriptionOfferDetails-formattedPrice: ${phase.formattedPrice}"
        private fun logBillingPeriod(phase: ProductDetails.PricingPhase): String =
            "subscriptionOfferDetails-billingPeriod: ${phase.billingPeriod}"
        private fun logPriceAmountMicros(phase: ProductDetails.PricingPhase): String =
            "subscriptionOfferDetails-priceAmountMicros: ${phase.priceAmountMicros}"
        private fun logBillingCycleCount(phase: ProductDetails.PricingPhase): String =
            "subscriptionOfferDetails-billingCycleCount: ${phase.billingCycleCount}"
        private fun logRecurrenceMode(phase: ProductDetails.PricingPhase): String =
            "subscriptionOfferDetails-recurrenceMode: ${phase.recurrenceMode}"
        private fun logSeparatorBottom(): String =
            "-----------------------------------------------------------"
    }
}
