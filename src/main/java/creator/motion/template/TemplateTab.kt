/*
 * Defines the TEMPLATE tab, whose page comes from MotionTemplateFragment.create() on each
 * createFragment call.
 */
package creator.motion.template

import androidx.fragment.app.Fragment
import creator.motionfree.MotionTemplateFragment

class TemplateTab(title: String) : BaseTemplateTab(title, TabType.TEMPLATE) {
    override fun createFragment(): Fragment {
        return MotionTemplateFragment.create()
    }
}
