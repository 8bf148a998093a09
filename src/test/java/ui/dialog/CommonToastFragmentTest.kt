/*
 * Shows a toast fragment through its static show and checks its text. It then advances the main
 * looper's clock past AUTO_DISMISS_DELAY plus 500 ms and checks that the fragment, found by TAG,
 * has been removed. The extra 500 ms leaves room for the dismiss transaction itself.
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
class CommonToastFragmentTest {
    class HostActivity : BaseActivity()

    @Test
    fun showsTheTextThenGoesAway() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager

        CommonToastFragment.show("Saved", fm)
        ShadowLooper.idleMainLooper()
        val toast = fm.findFragmentByTag(CommonToastFragment.TAG) as CommonToastFragment
        assertEquals("Saved", toast.binding!!.textView.text.toString())

        ShadowLooper.idleMainLooper(CommonToastFragment.AUTO_DISMISS_DELAY + 500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNull(fm.findFragmentByTag(CommonToastFragment.TAG))
    }
}
