package creator.motion.template

import androidx.fragment.app.Fragment

/** The camera panel's tabs are its template types. */
typealias TabType = TemplateType

/** A tab of the camera panel: its [title], its [type] and the list it shows. */
abstract class BaseTemplateTab(val title: String, val type: TabType) {
    abstract fun createFragment(): Fragment
}
