/*
 * Checks that the LoginNavigator registered in ServiceLocator creates a UserFragment for the me
 * tab. It then launches UserProfileActivity and checks that tapping its settings entry starts
 * SettingActivity. No server is started for this test.
 */
package profile

import android.widget.TextView
import com.pelneren.moss.business.setting.impl.ui.SettingActivity
import com.pelneren.moss.business.user.impl.R
import com.pelneren.moss.business.user.impl.ui.profile.UserProfileActivity
import login.LoginNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator

/** The me tab's page is the user page, and its settings entry opens the settings page. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {

    @Test
    fun mePageOpensSettings() {
        assertTrue(ServiceLocator.get(LoginNavigator::class.java).createFragment() is UserFragment)
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()

        activity.findViewById<TextView>(R.id.user_settings)!!.performClick()

        // nextStartedActivity takes the intent the click recorded; the check compares only the
        // target class name.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, next.component?.className)
    }
}
