/*
 * Drives a LoadFragment's UI state by hand and checks which of its loading, empty and error views
 * are shown. StatePage sets both UiState delays to zero, and StateActivity hosts it with no
 * transition. The test then sets LoadingState, EmptyState, ErrorState and ContentState in turn on
 * the page view model's state, idling the main looper after each.
 */
package app.paging

import android.os.Looper
import android.view.View
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import com.pelneren.moss.common.util.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class LoadFragmentTest {
    class StatePage : LoadFragment() {
        override val loadingConfig = UiState.Config(loadingDelay = 0, contentDelay = 0)
        override fun getLayoutId() = R.layout.fragment_state_page
        /**
         * The binding is built from a lambda that returns the root view, so the page needs no
         * generated binding class.
         */
        override fun createBinding(view: View) = ViewBinding { view }
    }

    class StateActivity : ContainerActivity<StatePage>() {
        override val transitionConfig = TransitionConfig.NONE
        override fun createFragment() = StatePage()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * True only when the view exists and it and all its ancestors are visible; an id that is not
     * found counts as not shown.
     */
    private fun View.shown(id: Int) = findViewById<View>(id)?.isShown == true

    @Test
    fun showsLoadingThenEmptyWithActionThenErrorWhoseRetryReloadsThenContent() {
        val activity = Robolectric.buildActivity(StateActivity::class.java).setup().get()
        idle()
        val page = activity.fragment!!
        val root = page.requireView()
        val state = page.viewModel.state

        state.value = LoadingState("Loading page")
        idle()
        assertTrue(root.shown(R.id.loading_icon))
        assertEquals("Loading page", root.requireViewById<TextView>(R.id.loading_text).text.toString())

        var created = 0
        // The empty state's button must call onClick, which is counted through created.
        state.value = EmptyState(title = "No videos", btnText = "Create", onClick = { created++ })
        idle()
        assertFalse(root.shown(R.id.loading_icon))
        assertEquals("No videos", root.requireViewById<TextView>(R.id.empty_title).text.toString())
        root.requireViewById<View>(R.id.empty_button).performClick()
        assertEquals(1, created)

        var reloads = 0
        state.value = ErrorState(title = "Offline", onRefresh = {
            reloads++
            state.value = LoadingState()
        })
        idle()
        assertFalse(root.shown(R.id.empty_title))
        assertTrue(root.shown(R.id.error_title))
        root.requireViewById<View>(R.id.error_retry).performClick()
        idle()
        assertEquals(1, reloads)
        assertTrue(root.shown(R.id.loading_icon))
        assertFalse(root.shown(R.id.error_title))

        // ContentState must hide all three state views.
        state.value = ContentState()
        idle()
        assertFalse(root.shown(R.id.loading_icon))
        assertFalse(root.shown(R.id.error_title))
        assertFalse(root.shown(R.id.empty_title))
    }
}
