/*
 * Stand-in for the AppsFlyer attribution SDK (an ad service: the published 6.12.2 also lacks members
 * the app calls, such as enableTCFDataCollection and setConsentData). It records what it is given
 * and never contacts a host, so no conversion data or deep link ever arrives on its own; it has no
 * install id (getAppsFlyerUID answers null).
 */
package com.appsflyer

import android.content.Context
import com.appsflyer.deeplink.DeepLinkListener

class AppsFlyerLib private constructor() {
    var isDebugLog = false
        private set
    var customerUserId: String? = null
        private set
    var additionalData: Map<String, Any?> = emptyMap()
        private set
    var devKey: String? = null
        private set
    var conversionListener: AppsFlyerConversionListener? = null
        private set
    var deepLinkListener: DeepLinkListener? = null
        private set
    var isTcfDataCollection = false
        private set
    var consentData: AppsFlyerConsent? = null
        private set

    /** The context given to [start]; null until then. */
    var startedWith: Context? = null
        private set

    fun setDebugLog(enabled: Boolean) {
        isDebugLog = enabled
    }

    fun setCustomerUserId(id: String?) {
        customerUserId = id
    }

    fun setAdditionalData(data: Map<String, Any?>) {
        additionalData = data
    }

    fun init(key: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        devKey = key
        conversionListener = listener
        return this
    }

    fun enableTCFDataCollection(enabled: Boolean) {
        isTcfDataCollection = enabled
    }

    fun setConsentData(consent: AppsFlyerConsent) {
        consentData = consent
    }

    fun subscribeForDeepLink(listener: DeepLinkListener) {
        deepLinkListener = listener
    }

    fun start(context: Context, key: String) {
        devKey = key
        startedWith = context
    }

    fun getAppsFlyerUID(context: Context): String? = null

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
