/*
 * Copies label, images and type from a VideoTagBean, and counts any type other than "normal" as
 * custom.
 */
package app.video.actionbutton

import app.bean.VideoTagBean

class VideoTag(val videoId: String, private val tagData: VideoTagBean) {

    val label = tagData.label

    val imageUrls = tagData.imageUrls

    val type = tagData.type

    val isCustomType: Boolean = tagData.type != "normal"
}
