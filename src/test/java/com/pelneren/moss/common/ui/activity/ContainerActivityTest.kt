/*
 * Tests ContainerActivity with fragments defined here. PageActivity places one PageFragment in
 * android.R.id.content, with no transition, and a ChildFragment added to the page's
 * state_container counts how often it is asked to intercept back. Two back presses are traced:
 * while the child intercepts, the activity stays; once it stops, the activity finishes. Each press
 * must consult the child exactly once.
 */
package com.pelneren.moss.common.ui.activity

import android.os.Looper
import android.view.View
import androidx.viewbinding.ViewBinding
import app.paging.BaseFragment
import com.pelneren.moss.common.util.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ContainerActivityTest {
    /** A page that holds one child page; the child intercepts back while [intercepts] is set. */
    class PageFragment : BaseFragment() {
        override fun getLayoutId() = R.layout.fragment_state_page
        /**
         * The binding only wraps the inflated view, so no generated binding class is needed.
         */
        override fun createBinding(view: View) = ViewBinding { view }
    }

    class ChildFragment : BaseFragment() {
        var intercepts = true
        /**
         * asked counts shouldIntercept calls, so the test can tell that each back press reached
         * the child.
         */
        var asked = 0
        override fun getLayoutId() = R.layout.fragment_state_page
        override fun createBinding(view: View) = ViewBinding { view }
        override fun shouldIntercept(): Boolean {
            asked++
            return intercepts
        }
    }

    class PageActivity : ContainerActivity<PageFragment>() {
        override val transitionConfig = TransitionConfig.NONE
        override fun createFragment() = PageFragment()
    }

    @Test
    fun showsItsFragmentAndBackGoesThroughTheFragments() {
        val activity = Robolectric.buildActivity(PageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.fragment!!
        // The fragment from createFragment is the one placed in the content frame.
        assertSame(page, activity.supportFragmentManager.findFragmentById(android.R.id.content))
        assertTrue(page.isResumed && page.view!!.isShown)

        val child = ChildFragment()
        // commitNow adds the child synchronously, so it is attached before the first back press.
        page.childFragmentManager.beginTransaction().add(R.id.state_container, child).commitNow()

        // The child intercepts: the activity stays.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // A count of 1 after one press shows the child was asked exactly once.
        assertTrue(child.asked == 1)
        assertFalse(activity.isFinishing)

        // Nothing intercepts: the press goes on to the activity, which finishes.
        child.intercepts = false
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // The child is still asked on the second press; only its answer changed.
        assertTrue(child.asked == 2)
        assertTrue(activity.isFinishing)
    }
}
