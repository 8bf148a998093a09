package event

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a page hands to the page it opens for analytics: the opener's page name (which becomes the
 * new page's "source_page"), where the user came from, and the id of the page it describes.
 */
@Parcelize
data class EventModel(val pageName: String = "", val comeFrom: String = "", val id: String = "") : Parcelable {
    fun sourcePageName(): String? = pageName

    val page: String get() = pageName
}
