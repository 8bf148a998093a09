/*
 * Contract for producing share content. Implementers deliver image, video or link content through
 * callbacks that do nothing by default, and expose contacts, a title and optional host fragments.
 */
package share2

import app.bean.VideoItem
import app.paging.LoadFragment
import ui.dialog.LoadDialogFragment

interface ShareContentGenerator {
    fun addShareCallback(result: (ImageShareItem.ImageShareContent?) -> Unit) = Unit

    fun addResultCallback(result: (VideoShareContent.VideoContent?) -> Unit) = Unit

    fun addOptionsCallback(result: (ShareLinkContent.LinkContent?) -> Unit) = Unit

    val contacts: List<VideoItem>
    val shareTitle: String

    /**
     * Unless overridden, each read returns a new instance whose chat id is empty.
     */
    val chatParams: MutableShareEventParamsModel
        get() = MutableShareEventParamsModel()

    val hostRoute: LoadFragment?

    val hostFragment: LoadDialogFragment?
        get() = null
}
