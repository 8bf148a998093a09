/*
 * Stand-in for the Play Billing Kotlin extensions' ProductDetailsResult (billing-ktx is not served
 * here): the billing result of a product-details query and the details it returned, if any.
 */
package com.android.billingclient.api

data class ProductDetailsResult(
    val billingResult: BillingResult,
    val productDetailsList: List<ProductDetails>?,
)
