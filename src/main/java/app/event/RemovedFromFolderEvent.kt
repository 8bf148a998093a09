package app.event

/** Videos taken out of a folder: the same event as the folder page's [app.asset.event.VideoBatchDeleteEvent]. */
typealias RemovedFromFolderEvent = app.asset.event.VideoBatchDeleteEvent
