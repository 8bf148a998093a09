/*
 * Stand-in for the AppsFlyer attribution SDK's deep-link result (see com.appsflyer.AppsFlyerLib): the
 * app only hands it on.
 */
package com.appsflyer.deeplink

class DeepLinkResult
