package app.feed.args

/** Which asset page a [videofeed.FeedParams] opens; [value] is its feedType. */
enum class FeedMode(val value: String) {
    Default("default"),
    FolderDetail("folder_detail"),
    SelectDialog("select_dialog"),
    CreateResult("create_result"),
}
