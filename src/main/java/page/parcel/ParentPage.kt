package page.parcel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Open for subclassing; the page that opened another, as its analytics "source_page"
 * ([pageName] is [parentPage]).
 */
@Parcelize
open class ParentPage(val parentPage: String) : Parcelable {
    val pageName: String get() = parentPage
}
