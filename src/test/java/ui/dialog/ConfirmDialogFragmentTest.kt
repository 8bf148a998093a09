/*
 * Checks that ConfirmDialogFragment reports the chosen button twice, through the direct callback
 * and as a fragment result under the given request key, and then dismisses itself. The listener is
 * registered on the fragment manager before the dialog is shown, with the host activity as its
 * lifecycle owner, so it is active when the result is set. The dialog is found by TAG both to read
 * its binding and to show it has been removed.
 */
package ui.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentResultListener
import com.pelneren.moss.common.ui.activity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConfirmDialogFragmentTest {
    class HostActivity : BaseActivity()

    @Test
    fun returnsTheChosenButtonAsFragmentResult() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        val results = mutableListOf<String?>()
        /**
         * The bundle carries the chosen button's text under REQUEST_KEY.
         */
        fm.setFragmentResultListener("delete", activity, FragmentResultListener { _, bundle ->
            results += bundle.getString(ConfirmDialogFragment.REQUEST_KEY)
        })
        val clicked = mutableListOf<String>()

        ConfirmDialogFragment.show(
            fm, "Delete?", "It cannot be undone.",
            ConfirmDialogFragment.cancelAndConfirm("Cancel", "Delete"),
            requestKey = "delete",
        ) { clicked += it }
        ShadowLooper.idleMainLooper()

        val dialog = fm.findFragmentByTag(ConfirmDialogFragment.TAG) as ConfirmDialogFragment
        val binding = dialog.binding!!
        // The binding shows the title and description; the two buttons sit in one row.
        assertEquals("Delete?", binding.footerText.text.toString())
        assertEquals("It cannot be undone.", binding.titleText.text.toString())
        /**
         * With cancelAndConfirm the buttons go into bodyLayout and actionLayout stays hidden.
         */
        assertEquals(View.GONE, binding.actionLayout.visibility)
        val buttons = binding.bodyLayout.texts()
        assertEquals(listOf("Cancel", "Delete"), buttons.map { it.text.toString() })

        /**
         * Index 1 is Delete, so clicked and results should each get exactly that one entry.
         */
        buttons[1].performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("Delete"), clicked)
        assertEquals(listOf<String?>("Delete"), results)
        assertNull(fm.findFragmentByTag(ConfirmDialogFragment.TAG))
    }

    /**
     * Only direct children that are TextViews, in layout order.
     */
    private fun ViewGroup.texts(): List<TextView> =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<TextView>()
}
