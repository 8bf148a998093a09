/*
 * Plays one 50 ms vibration at the device's default strength, using the app-wide context.
 */
package helper

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import app.AppContext

/** One short vibration, as the page asks for it. */
object VibrationHelper {
    private const val DURATION_MS = 50L

    fun vibrate() {
        // A missing service or a device without a vibrator ends the call silently.
        val vibrator = AppContext.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
