/*
 * Picks the deep link out of AppsFlyer conversion data by key priority.
 */
package app.relink

class DeepLinkParams(private val conversionData: Map<String, Any?>) : DeepLinkSource {

    companion object {
        const val LINK_KEY = "link"
        const val DEFERRED_DEEPLINK_KEY = "deferred_deeplink"
        const val DEEP_LINK_VALUE_KEY = "deep_link_value"
    }

    /**
     * A null, empty or non-String value falls through to the next key: {link: "", deep_link_value:
     * "x"} gives "x", and if no key holds a String the result is null.
     */
    override fun getDeepLink(): String? {
        var link = conversionData[LINK_KEY] as? String
        if (link.isNullOrEmpty()) link = conversionData[DEFERRED_DEEPLINK_KEY] as? String
        if (link.isNullOrEmpty()) link = conversionData[DEEP_LINK_VALUE_KEY] as? String
        return link
    }
}
