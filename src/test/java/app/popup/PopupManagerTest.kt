/*
 * Checks PopupManager's queue on a FragmentActivity's fragment manager. A second popup is added
 * only once the first is dismissed. dismissAll removes both a popup shown immediately and one
 * restored after its activity is recreated.
 */
package app.popup

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Queued popups show one at a time: the next waits until the one in front is dismissed. */
@RunWith(RobolectricTestRunner::class)
class PopupManagerTest {

    // The manager is process-wide, so a popup left by an earlier test must not hold the queue.
    @Before
    fun setUp() = PopupManager.dismissAll()

    @Test
    fun aPopupQueuedRightAfterAnotherWaitsUntilThatOneIsDismissed() {
        val fragments = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        val first = BasePopupDialogFragment()
        val second = BasePopupDialogFragment()
        PopupManager.showPopup(fragments, first)
        PopupManager.showPopup(fragments, second)
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment list holds only the first popup, so the second is still waiting in the
        // queue.
        assertEquals(listOf(first), fragments.fragments)

        first.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismissing the first popup lets the queue add the second.
        assertEquals(listOf(second), fragments.fragments)
    }

    @Test
    fun dismissAllAlsoDismissesAPopupShownImmediately() {
        val fragments = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        PopupManager.showPopup(fragments, BasePopupDialogFragment(), showImmediately = true)
        shadowOf(Looper.getMainLooper()).idle()

        PopupManager.dismissAll()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), fragments.fragments)
    }

    @Test
    fun dismissAllAfterARotationDismissesTheRecreatedPopup() {
        // The controller is kept so that the activity can be recreated; after recreate, get()
        // returns the new activity, whose fragment manager holds the restored popup.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        PopupManager.showPopup(screen.get().supportFragmentManager, BasePopupDialogFragment())
        shadowOf(Looper.getMainLooper()).idle()
        screen.recreate()

        PopupManager.dismissAll()
        shadowOf(Looper.getMainLooper()).idle()
        // The restored popup must be gone from the new activity's fragment manager.
        assertEquals(emptyList<Any>(), screen.get().supportFragmentManager.fragments)
    }
}
