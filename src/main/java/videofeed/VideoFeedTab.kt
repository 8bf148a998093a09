package videofeed

/** The video feeds by VideoFeedConfig.tabId, with the source tag their cards report. */
enum class VideoFeedTab(val id: Int, val value: String) {
    FEATURED(1, "featured"),
    MY_POST(2, "my_post"),
    MY_LIKES(3, "my_likes");

    companion object {
        fun fromId(id: Int): VideoFeedTab? = entries.firstOrNull { it.id == id }
    }
}
