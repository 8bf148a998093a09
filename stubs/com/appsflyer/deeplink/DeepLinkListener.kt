/*
 * Stand-in for the AppsFlyer attribution SDK's deep-link callback (see com.appsflyer.AppsFlyerLib).
 */
package com.appsflyer.deeplink

fun interface DeepLinkListener {
    fun onDeepLinking(result: DeepLinkResult)
}
