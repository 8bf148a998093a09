package web.jsb.params

/** The batch download bridge's parameters: the ids of the videos to download. */
data class BatchDownloadParams(val ids: List<String>? = null)
