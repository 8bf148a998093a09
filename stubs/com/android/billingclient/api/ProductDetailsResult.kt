/*
 * Stand-in for the Play Billing Kotlin extensions' ProductDetailsResult (billing-ktx is not served
 * here): the billing result of a product-details query and the details it returned, if any.
 */
package com.android.billingclient.api

data class ProductDetailsResult(
    val billingResult: BillingResult,
    val productDetailsList: List<ProductDetails>?,
)

/**
 * Builds the store's details of one product in the form Play sends them: a one-time price, or
 * ([offerId] set) one subscription offer with one monthly pricing phase. Part of the billing
 * stand-in (the details' constructor is open to this package only).
 */
fun storeProductDetails(productId: String, productType: String, priceMicros: Long, offerId: String?): ProductDetails {
    val formatted = "$" + java.math.BigDecimal.valueOf(priceMicros, 6).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
    val price = org.json.JSONObject().put("priceAmountMicros", priceMicros).put("priceCurrencyCode", "USD")
        .put("formattedPrice", formatted)
    val json = org.json.JSONObject().put("productId", productId).put("type", productType).put("title", productId)
        .put("name", productId).put("description", productId)
    if (offerId == null) {
        json.put("oneTimePurchaseOfferDetails", price)
    } else {
        val phase = price.put("billingPeriod", "P1M").put("recurrenceMode", 1).put("billingCycleCount", 0)
        json.put("subscriptionOfferDetails", org.json.JSONArray().put(org.json.JSONObject().put("basePlanId", offerId)
            .put("offerId", offerId).put("offerIdToken", "token-$offerId").put("offerTags", org.json.JSONArray())
            .put("pricingPhases", org.json.JSONArray().put(phase))))
    }
    return ProductDetails(json.toString())
}
