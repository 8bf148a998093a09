package app.relink.model

/** The answer of a relink (deferred deep link) resolution: its status code and the link found, if any. */
class RelinkResult(val code: Int, val data: RelinkData? = null)

/** The link a relink resolution found; null when there is none. */
class RelinkData(val url: String?)
