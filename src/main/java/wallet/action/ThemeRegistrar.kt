package wallet.action

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate

/**
 * Applies the stored night mode to the app at start-up.
 */
object ThemeRegistrar {

    /** [nightMode] is an AppCompatDelegate.MODE_NIGHT_* value; it holds for every activity of [application]. */
    fun register(nightMode: Int, application: Application) {
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }
}
