package detail

import app.bean.VideoItem

/** A list or detail item that shows one video. */
interface DetailItem {
    val videoBean: VideoItem
}

/** The [DetailItem] of [videoBean], for items that delegate to it. */
class DetailItemData(override val videoBean: VideoItem) : DetailItem
