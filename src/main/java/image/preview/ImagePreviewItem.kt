package image.preview

import app.generation.ImageData
import app.generation.SelectImageParam
import list.ListItem

/** A page of the creation's picture preview: the picture [data] at [index], with the page's [option]. */
data class ImagePreviewItem(val data: ImageData, val option: SelectImageParam, val index: Int) : ListItem {
    override val id: Long
        get() = index.toLong()
}
