package page.parcel

import kotlinx.parcelize.Parcelize
import event.EventModel

/**
 * Open for subclassing; parentPage overrides EventModel's property and is also passed to its
 * constructor.
 */
@Parcelize
open class ParentPage(override val parentPage: String): EventModel(parentPage)
