package page

import android.app.Activity
import java.util.UUID

/** A new id for the timeline of a creation started on this page. */
fun Activity.generateTimelineId(): String = "${javaClass.simpleName}_${UUID.randomUUID()}"
