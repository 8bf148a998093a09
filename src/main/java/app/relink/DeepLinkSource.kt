package app.relink

import com.appsflyer.deeplink.DeepLink

/** Something that carries a deferred deep link. */
interface DeepLinkSource {
    fun getDeepLink(): String?
}

/** The deep link of an attribution SDK's deep-link result: read from its click event like conversion data. */
class DeepLinkWrapper(private val deepLink: DeepLink) : DeepLinkSource {
    override fun getDeepLink(): String? = DeepLinkParams(
        deepLink.clickEvent.keys().asSequence().associateWith { deepLink.clickEvent.opt(it) }
    ).getDeepLink()
}
