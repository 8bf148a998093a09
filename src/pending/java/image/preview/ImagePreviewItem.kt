/*
 * One preview page: an image, the selection option that decides which of its URLs is shown, and
 * the page position, which also feeds into the list id.
 */
package image.preview

import app.generation.ImageData
import app.generation.SelectImageParam
import list.model.ListItem

data class ImagePreviewItem(
    val image: ImageData,
    val option: SelectImageParam,
    val position: Int = 0
) : ListItem {
    override fun itemKey(): String = super.itemKey()

    override val id: Long
        get() = (image.imageId() + position).hashCode().toLong()

    fun displayPath(): String {
        return if (option.type.isOriginal()) {
            image.originalUrl() ?: ""
        } else {
            image.url()
        }
    }
}
