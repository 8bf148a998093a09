/*
 * Shows the two-button info dialog in a bare BaseActivity host and checks its title, its footer
 * text, the callback's arguments, and that it goes away once a button is pressed. Clicking
 * descriptionText ticks the box and actionText is the right button, so the single callback call
 * gets (true, true). Each click is followed by idling the main looper so the fragment transactions
 * run. The dialog's tag is TAG followed by its hashCode, which is how the test shows it is gone.
 */
package ui.dialog

import com.pelneren.moss.common.ui.activity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CommonInfoDoubleButtonDialogFragmentTest {
    class HostActivity : BaseActivity()

    @Test
    fun reportsTheRightButtonAndTheTickedBoxThenDismisses() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        val clicks = mutableListOf<Pair<Boolean, Boolean>>()

        val dialog = CommonInfoDoubleButtonDialogFragment.newInstanceAndShow(
            fm, "Leave?", "Your draft is kept.", "Stay", "Leave", checkedText = "Don't ask again",
        ) { _, rightClicked, checked -> clicks += rightClicked to checked }
        ShadowLooper.idleMainLooper()

        val binding = dialog.binding!!
        assertEquals("Leave?", binding.titleText.text.toString())
        assertEquals("Your draft is kept.", binding.footerText.text.toString())
        binding.descriptionText.performClick()
        ShadowLooper.idleMainLooper()
        binding.actionText.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(true to true), clicks)
        assertNull(fm.findFragmentByTag("${CommonInfoDoubleButtonDialogFragment.TAG}${dialog.hashCode()}"))
    }
}
