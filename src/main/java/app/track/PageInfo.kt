package app.track

/** The page an event belongs to. */
data class PageInfo(val pageName: String, val pageId: String)
