package app.creator.facedetect

import event.EventModel
import app.generation.CreateType
import kotlinx.parcelize.Parcelize

@Parcelize
class PageArgs(
    private val page: CreateType?,
    private val parentPage: String
) : EventModel() {


    /**
     * The dialog uses this value as its page name.
     */
    override fun getParentPage(): String {
        return parentPage
    }

    fun getPage(): CreateType? {
        return page
    }
}
