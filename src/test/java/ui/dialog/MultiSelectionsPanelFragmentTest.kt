/*
 * Builds a MultiSelectionsPanelFragment with a title and two options, each carrying its own
 * action. It then taps the second option and checks that only that action ran and that the panel
 * has left the fragment manager. The panel is found as the manager's single fragment, since it is
 * shown without a tag the test knows.
 */
package ui.dialog

import android.widget.TextView
import com.pelneren.moss.common.ui.activity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MultiSelectionsPanelFragmentTest {
    class HostActivity : BaseActivity()

    @Test
    fun runsTheChosenOptionThenDismisses() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        val chosen = mutableListOf<String>()

        MultiSelectionsPanelFragment.Builder()
            .setTitle("Log out?")
            .setOptions(listOf(
                MultiSelectionsPanelFragment.ItemOption(content = "Log out") { chosen += "logout" },
                MultiSelectionsPanelFragment.ItemOption(content = "Switch account") { chosen += "switch" },
            ))
            .show(fm)
        ShadowLooper.idleMainLooper()

        val panel = fm.fragments.single() as MultiSelectionsPanelFragment
        val list = panel.binding.optionList
        /**
         * Measuring and laying out the list by hand at 1080 by 1000 pixels creates its view
         * holders, which findViewHolderForAdapterPosition needs.
         */
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1000)
        assertEquals("Log out?", panel.binding.titleView.text.toString())
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals("Switch account", second.text.toString())
        second.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("switch"), chosen)
        assertNull(fm.fragments.singleOrNull())
    }
}
