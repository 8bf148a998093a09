/*
 * Stand-in for the AppsFlyer attribution SDK's deep-link result (see com.appsflyer.AppsFlyerLib): the
 * app only hands it on and reads the link's click event.
 */
package com.appsflyer.deeplink

import org.json.JSONObject

class DeepLinkResult(val status: Status, val deepLink: DeepLink?) {
    enum class Status { FOUND, NOT_FOUND, ERROR }
}

/** A found deep link: the parameters of the click that led to the install. */
class DeepLink(val clickEvent: JSONObject) {
    override fun toString(): String = clickEvent.toString()
}
