package detail

import app.bean.VideoItem

/** A list or detail item that shows one video. */
interface DetailItem {
    val videoBean: VideoItem

    /** The same video, under the name the template cards read it by. */
    val videoItem: VideoItem
        get() = videoBean
}

/** The [DetailItem] of [videoBean], for items that delegate to it. */
class DetailItemData(override val videoBean: VideoItem) : DetailItem
