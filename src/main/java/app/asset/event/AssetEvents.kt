package app.asset.event

/** A report on one of the user's assets was sent: the asset lists refresh. */
class AssetReportEvent

/** A failed creation is retried: the asset lists refresh. */
class AssetRetryEvent

/** [videoIds] left the folder [folderId]: that folder's page drops them. */
class VideoBatchDeleteEvent(val folderId: String, val videoIds: List<String>)

/** The creation of the asset [id] was cancelled: the grid drops it. */
class VideoCancelEvent(val id: String)
