package ext

import android.view.HapticFeedbackConstants
import app.AppContext

/** The light haptic tick a create button gives when pressed. */
object ActionFeedback {
    fun trigger() {
        AppContext.currentActivity?.window?.decorView
            ?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
