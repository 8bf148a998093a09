/*
 * Parcelable holder for a generation type and a parent page name, carried in the dialog's
 * arguments.
 */
package app.creator.facedetect

import android.os.Parcelable
import app.generation.CreateType
import kotlinx.parcelize.Parcelize

@Parcelize
class PageArgs(
    private val page: CreateType?,
    private val parentPage: String
) : Parcelable {


    fun getParentPage(): String {
        return parentPage
    }

    fun getPage(): CreateType? {
        return page
    }
}
