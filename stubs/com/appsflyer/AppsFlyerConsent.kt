/*
 * Stand-in for the AppsFlyer attribution SDK's consent data (see AppsFlyerLib): keeps what the app
 * states.
 */
package com.appsflyer

class AppsFlyerConsent private constructor(
    val isUserSubjectToGDPR: Boolean,
    val hasConsentForDataUsage: Boolean,
    val hasConsentForAdsPersonalization: Boolean
) {
    companion object {
        @JvmStatic
        fun forGDPRUser(hasConsentForDataUsage: Boolean, hasConsentForAdsPersonalization: Boolean): AppsFlyerConsent =
            AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization)
    }
}
