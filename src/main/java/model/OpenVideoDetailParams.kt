package model

import app.bean.VideoItem

/**
 * The page's request to open a video's detail page: the video as the page holds it, and the list it
 * comes from ("assets" for the user's library, whose detail opens the creation's id).
 */
data class OpenVideoDetailParams(val videoInfo: VideoItem? = null, val source: String? = null)
