package params

/** Which asset feed a [videofeed.FeedParams] opens: the default list, or one folder's contents. */
enum class FeedType(val type: String) {
    Default("default"),
    FolderDetail("folder_detail");

    val code: String get() = type
}
