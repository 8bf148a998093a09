package share2

/**
 * Defaults give an empty panel: blank title, link content type, no items, no preview.
 */
data class SharePanelSetting(
        val title: String = "", // share title
        val defaultShareContentType: String = ShareLinkContent.linkType, // share entity type to mobile port
        val firstLineShareItem: MutableList<ShareItem> = mutableListOf(),  // share list
        val secondLineShareItem: MutableList<ShareItem> = mutableListOf(), // share list
        var previewImage: ImageShareItem.ImageShareContent? = null
) {
}
