/*
 * Shows the debug entry in SettingActivity hidden and inert, then calls
 * DebugConfig.Defaults.openDebugPage directly with a config that reports debugging on, and reads
 * the resulting MMDebugDialog's single row.
 */
package app.debug

import android.os.Looper
import android.view.View
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.business.setting.impl.ui.SettingActivity
import debug.DebugConfig
import debug.DebugConfigImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings' debug entry: hidden and inert in this release build; with debugging on it opens the debug dialog. */
@RunWith(RobolectricTestRunner::class)
class DebugDialogTest {
    @Test
    fun theDebugEntryOpensTheDebugDialogOnlyWhileDebuggingIsOn() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val entry = settings.findViewById<View>(R.id.setting_debug)!!
        assertEquals(View.GONE, entry.visibility)
        // performClick still runs on a gone view, so the null check below proves the entry itself
        // opens nothing.
        entry.performClick()
        assertNull(ShadowDialog.getLatestDialog())

        // Every DebugConfig member goes to a fresh DebugConfigImpl except isDebugEnabled, which is
        // forced to true.
        val debugging = object : DebugConfig by DebugConfigImpl() {
            override fun isDebugEnabled() = true
        }
        DebugConfig.Defaults.openDebugPage(debugging, settings)
        // Idling the main looper runs posted work, so the dialog is showing before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as MMDebugDialog
        assertTrue(dialog.isShowing)
        val row = dialog.adapter.items.single() as DebugItemBinder.DebugItem
        // With nothing else set up, the dialog lists exactly one row: key "bundleInfo", value
        // "Null".
        assertEquals("bundleInfo" to "Null", row.key to row.value)
    }
}
