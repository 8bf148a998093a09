package app.setting

import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import setting.repository.SettingRepository

@RunWith(RobolectricTestRunner::class)
class SettingInitTaskTest {
    @Test
    fun startUpAppliesTheStoredNightMode() {
        RuntimeEnvironment.getApplication()
        // The stored mode (night by default) is what the app starts in.
        assertEquals(SettingRepository.nightMode, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
