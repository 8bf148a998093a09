/*
 * Defines the FREE template tab, whose page is a new MotionFreeFragment from each createFragment
 * call.
 */
package creator.motion.template

import androidx.fragment.app.Fragment
import creator.motionfree.MotionFreeFragment as FreeTemplateFragment

class FreeTemplateTab(title: String) : BaseTemplateTab(title, TabType.FREE) {
    override fun createFragment(): Fragment {
        return FreeTemplateFragment.newInstance()
    }
}
