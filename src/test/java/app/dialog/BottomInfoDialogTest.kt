/*
 * Hosts BottomInfoDialog on an empty BaseActivity and checks its bound texts and both ways an
 * action is wired: a listener set on the second action, and a URL passed to
 * BottomInfoDialogs.showTitledContentDialog.
 */
package app.dialog

import com.pelneren.moss.common.ui.activity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BottomInfoDialogTest {
    /**
     * An empty subclass gives the dialog an activity with a support fragment manager to show in.
     */
    class HostActivity : BaseActivity()

    @Test
    fun showsTheDataAndItsActionRunsTheGivenClick() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        val saved = mutableListOf<BottomInfoDialog>()

        /**
         * textOnly takes a title, content and three action texts; "Save", the second, is the one
         * later read from tvActionMiddle.
         */
        val data = BottomInfoDialogData.FACTORY.textOnly("Advanced", "Some options", "Help", "Save", "Reset")
        BottomInfoDialog.create(data).apply {
            // The listener records the dialog it receives and dismisses it, so the later lookup by
            // tag finds nothing.
            setOnSecondAction { saved += it; it.dismiss() }
        }.show(fm, "BottomInfoDialog")
        /**
         * show commits its transaction asynchronously; idling lets the fragment attach before
         * findFragmentByTag.
         */
        ShadowLooper.idleMainLooper()

        val dialog = fm.findFragmentByTag("BottomInfoDialog") as BottomInfoDialog
        val binding = dialog.binding!!
        assertEquals("Advanced", binding.tvTitle.text.toString())
        assertEquals("Some options", binding.tvContent.text.toString())
        assertEquals("Save", binding.tvActionMiddle.text.toString())
        binding.tvActionMiddle.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(dialog), saved)
        assertNull(fm.findFragmentByTag("BottomInfoDialog"))
    }

    @Test
    fun anActionGivenAUrlOpensIt() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        BottomInfoDialogs.showTitledContentDialog(
            activity.supportFragmentManager, "New", "Details", topActionText = "Learn more", topActionUrl = "moss://help"
        )
        ShadowLooper.idleMainLooper()

        val dialog = activity.supportFragmentManager.findFragmentByTag("BottomInfoDialog") as BottomInfoDialog
        dialog.binding!!.tvActionTop.performClick()
        // The top action starts an activity whose data is the given URL, read back from the
        // shadow's next started intent.
        assertEquals("moss://help", shadowOf(activity).nextStartedActivity?.dataString)
    }
}
