/*
 * Drives the account and security page through real navigation from a signed-in home screen,
 * against a local backend server whose URL is passed through a system property. setUp starts the
 * server, points the network layer at it and signs out, and tearDown undoes these steps in
 * reverse. Each test calls openAccountPage, which clicks from the user tab into settings and then
 * into the account page, building each next activity from the intent the previous one started. The
 * tests cover the shown email and its copy to the clipboard, and both branches of deleting the
 * account, chosen by the server's subscription status.
 */
package setting.account

import account.event.LogoutFrom
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toolbar
import app.account.AccountManager
import backend.BackendServer
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.business.setting.impl.ui.SettingAccountActivity
import com.pelneren.moss.business.setting.impl.ui.SettingActivity
import com.pelneren.moss.business.router.impl.route.RouteActivity
import com.pelneren.moss.business.web.impl.ui.bizweb.BizWebActivity
import login.dialog.LoginFlow
import login.dialog.waitFor
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ui.dialog.ConfirmDialogFragment

/** Account and security, reached from the me tab's settings. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingTest {

    /**
     * Started afresh in each setUp and closed in each tearDown.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // Signing out first makes every test begin signed out, whatever a previous test left in
        // AccountManager.
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        // Mirrors setUp in reverse order.
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun openAccountPage(): SettingAccountActivity {
        val home = LoginFlow.startSignedIn("dave@example.com")
        // Robolectric only records the intent the click starts; the next line takes it with
        // nextStartedActivity and builds it into a real SettingActivity.
        home.findViewById<View>(com.pelneren.moss.business.user.impl.R.id.user_settings)!!.performClick()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.setting_account)!!.performClick()
        val next = shadowOf(settings).nextStartedActivity
        // Confirms that the account row led to the account page before building it, so a wrong
        // intent fails here rather than later.
        assertEquals(SettingAccountActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(SettingAccountActivity::class.java, next).setup().get()
    }

    @Test
    fun thePageShowsItsTitleAndTheGoogleAccountsEmailWhichATapCopies() {
        val page = openAccountPage()
        // The toolbar is found by position, as the first child of the content frame's first child;
        // a layout that wraps or reorders it breaks these casts.
        val toolbar = (page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as Toolbar
        assertEquals("Account and security", toolbar.title)
        // The primary line shows the user's id, while the account_user_id row shows the sign-in
        // email.
        assertEquals(AccountManager.currentUser()!!.userId, page.findViewById<TextView>(R.id.account_primary)!!.text.toString())
        val row = page.findViewById<TextView>(R.id.account_user_id)!!
        assertEquals("dave@example.com", row.text.toString())

        row.performClick()
        // Tapping the row puts its text on the system clipboard and shows the copy_success toast.
        assertEquals("dave@example.com", page.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(page.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletingIsRefusedWhileASubscriptionIsActiveAndLeadsToTheSubscriptions() {
        val page = openAccountPage()
        // Status 1 is set after the page has opened, so it is what the server reports when delete
        // is tapped.
        server.setSubscribeStatus(AccountManager.currentUser()!!.userId!!, 1)

        page.findViewById<View>(R.id.account_delete)!!.performClick()
        val fm = page.fragment!!.childFragmentManager
        // The dialog appears only after the server answers, hence the wait.
        waitFor { fm.findFragmentByTag(ConfirmDialogFragment.TAG) != null }

        val dialog = fm.findFragmentByTag(ConfirmDialogFragment.TAG) as ConfirmDialogFragment
        // In this fragment's binding, footerText holds the dialog's title, as
        // ConfirmDialogFragmentTest also shows.
        assertEquals(page.getString(R.string.cancel_before_delete_title), dialog.binding!!.footerText.text.toString())
        // The first child of bodyLayout is the confirm button.
        val confirm = (dialog.binding!!.bodyLayout as ViewGroup).getChildAt(0) as TextView
        confirm.performClick()
        // Confirming leads to an ACTION_VIEW intent for the store's subscriptions page, and the
        // user stays signed in, so the deletion was refused.
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        val store = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/account/subscriptions", store.dataString)
        assertTrue(AccountManager.isLoggedIn())
    }

    @Test
    fun deletingWithNoSubscriptionOpensTheDeletionPage() {
        val page = openAccountPage()
        // The sign-in leaves its pages' starts queued.
        while (shadowOf(page).nextStartedActivity != null) Unit
        page.findViewById<View>(R.id.account_delete)!!.performClick()
        waitFor { shadowOf(page).peekNextStartedActivity() != null }

        // The delete goes through RouteActivity, which forwards to the web page and finishes
        // itself.
        val route = Robolectric.buildActivity(RouteActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertTrue(route.isFinishing)
        val next = shadowOf(route).nextStartedActivity
        assertEquals(BizWebActivity::class.java.name, next.component!!.className)
        val web = Robolectric.buildActivity(BizWebActivity::class.java, next).setup().get()
        val container = web.fragment!!.binding!!.container
        // The web view is added to the container later, so the test waits for it before reading
        // the URL it loaded.
        waitFor { container.childCount > 0 }
        val loaded = shadowOf(container.getChildAt(0) as WebView).lastLoadedUrl
        // Only the prefix up to '?' is checked; the loaded URL doubles as the failure message.
        assertTrue(loaded, loaded.startsWith("${server.url}/videoApp_android/logoff.html?"))
        // Opening the deletion page does not sign the user out.
        assertTrue(AccountManager.isLoggedIn())
    }
}
