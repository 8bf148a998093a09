package com.pelneren.moss

import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The build's aapt step: the app's own and its libraries' resources are there under Robolectric. */
@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {
    @Test
    fun appAndLibraryResourcesResolve() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Moss", context.getString(R.string.app_name))
        // An AppCompat activity only starts under a Theme.AppCompat child with appcompat's resources.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertTrue(activity.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, android.util.TypedValue(), true))
    }
}
