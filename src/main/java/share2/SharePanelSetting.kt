package share2

/**
 * Defaults give an empty panel: blank title, link content type, no items, no preview.
 */
data class SharePanelSetting(
        val title: String = "", // share title
        val shareContentType: String = ShareLinkContent.linkType, // share entity type to mobile port
        val firstLineItems: MutableList<ShareItem> = mutableListOf(),  // share list
        val secondLineItems: MutableList<ShareItem> = mutableListOf(), // share list
        var previewImageValue: ImageShareItem.ImageShareContent? = null
) {
}
