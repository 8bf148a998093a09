package com.pelneren.moss.business.setting.impl.ui

import account.event.LogoutFrom
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.module.DependencyModule
import backend.BackendServer
import com.pelneren.moss.business.setting.impl.R
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.dialog.MultiSelectionsPanelFragment

/** Logging out from the settings page ends the session on the server and on the device. */
@RunWith(RobolectricTestRunner::class)
class SettingLogoutTest {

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

    @Test
    fun logoutConfirmedInThePanelLogsOutOnServerAndDevice() {
        var loggedIn = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        waitFor { loggedIn && AccountManager.isLoggedIn() }
        val token = AccountManager.getUserCache().getToken()!!

        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.setting_logout)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = activity.supportFragmentManager.fragments.filterIsInstance<MultiSelectionsPanelFragment>().single()
        val list: RecyclerView = panel.binding.optionList
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { !AccountManager.isLoggedIn() }

        assertFalse(server.isLive(token))
        assertTrue(server.requests.any { it.path == "/v1/api/user/logout" })
        assertTrue(AccountManager.getUserCache().getToken().isNullOrEmpty())
        assertTrue(activity.isFinishing)
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
