/*
 * Drives the free-motion selection model one item at a time and reads the chosen keys back. It
 * checks that a second mode of a motion replaces the first, that a fourth motion is refused with a
 * toast, and that picking a chosen motion again removes it. It also checks that static and the
 * other motions replace each other.
 */
package creator

import creator.motionfree.MotionFreeListViewModel
import motion.MotionItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The camera panel's free motions: one mode per motion, at most three, "static" alone. */
@RunWith(RobolectricTestRunner::class)
class MotionFreeTest {

    /**
     * A new model for each test, since JUnit builds a fresh test instance for every test method.
     */
    private val viewModel = MotionFreeListViewModel()
    private fun pick(type: String, id: String) = viewModel.updateSelection(listOf(MotionItem(type, id)))
    /**
     * Keys read as type-id, for example truck-truckright; the !! expects selectedBeans to hold a
     * value after any pick.
     */
    private fun selected() = viewModel.selectedBeans.value!!.keys

    @Test
    fun atMostThreeMotionsOneModeEach() {
        pick("truck", "truckleft")
        pick("truck", "truckright")
        // truckright takes the place of truckleft, so the truck motion keeps one mode.
        assertEquals(setOf("truck-truckright"), selected())
        pick("pan", "panleft")
        pick("push", "pushin")
        pick("tilt", "tiltup")
        assertEquals(setOf("truck-truckright", "pan-panleft", "push-pushin"), selected())
        assertEquals("Up to 3 camera motions can be chosen", ShadowToast.getTextOfLatestToast())
        // Picking a chosen motion again takes it off.
        pick("pan", "panleft")
        assertEquals(setOf("truck-truckright", "push-pushin"), selected())
    }

    @Test
    fun staticExcludesTheOthers() {
        pick("truck", "truckleft")
        pick("static", "static")
        assertEquals(setOf("static-static"), selected())
        pick("zoom", "zoomin")
        assertEquals(setOf("zoom-zoomin"), selected())
    }
}
