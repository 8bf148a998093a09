package creator

import account.event.LogoutFrom
import account.model.UserBean
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.generation.CreateParam
import app.generation.CreateType
import app.module.DependencyModule
import backend.BackendServer
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.select.SelectCreateTypeActivity
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import draft.DraftManager
import home.databinding.HomeBinding
import network.manager.NetworkManager
import network.result.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.dialog.ConfirmDialogFragment
import java.time.Duration

/** Creation from the launcher: the create tab, the type picker, drafts, the create page. */
@RunWith(RobolectricTestRunner::class)
class CreationTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun settle(until: () -> Boolean) {
        repeat(300) {
            idle(50)
            if (until()) return
            Thread.sleep(5)
        }
    }

    private fun login() {
        var result: ApiResult<UserBean>? = null
        var done = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { result = it; done = true }
        val deadline = System.currentTimeMillis() + 20_000
        while (!done || !AccountManager.isLoggedIn()) {
            check(!done || result?.data != null) { "login failed: ${result?.error}" }
            check(System.currentTimeMillis() < deadline) { "login timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    private inline fun <reified T : android.app.Activity> started(from: android.app.Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle(300) }
    }

    /** Login, the launcher, its create tab: the type picker with its four types. */
    private fun openPicker(signedIn: () -> Unit = {}): SelectCreateTypeActivity {
        login()
        signedIn()
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        idle()
        (home.fragment!!.binding as HomeBinding).tabContainer.getChildAt(2).performClick()
        idle(600)
        return started(home)
    }

    private fun SelectCreateTypeActivity.row(type: CreateType) =
        findViewById<RecyclerView>(R.id.create_type_list)!!.findViewHolderForItemId(type.ordinal.toLong())!!.itemView

    @Test
    fun theCreateTabOpensTheTypePicker() {
        val picker = openPicker()
        val list = picker.findViewById<RecyclerView>(R.id.create_type_list)!!
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    fun aSavedDraftIsOfferedOnTheNextCreation() {
        val picker = openPicker { DraftManager.saveDraft(CreateType.T2V, CreateParam(CreateType.T2V, prompt = "a cat")) }
        picker.row(CreateType.T2V).performClick()
        settle { picker.supportFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG) != null }
        assertNotNull(picker.supportFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG))
    }
}
