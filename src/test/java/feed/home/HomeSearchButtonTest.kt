package feed.home

import com.pelneren.moss.business.search.impl.core.ui.SearchActivity
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import home.tab.HomeTab
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home feed's search button opens the search screen. */
@RunWith(RobolectricTestRunner::class)
class HomeSearchButtonTest {

    class HomeActivity : ContainerActivity<HomeFeedFragment>() {
        override val transitionConfig = TransitionConfig.NONE
        override fun createFragment() = HomeTab().createFragment() as HomeFeedFragment
    }

    @Test
    fun searchButtonOpensTheSearchScreen() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.fragment!!.binding!!.subscribeBar.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
