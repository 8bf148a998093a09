package com.pelneren.moss.business.home.impl.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.pelneren.moss.common.ui.activity.ContainerActivity
import home.action.HomeAction
import home.action2.HomeActionImpl
import home.ui.HomeFragment

/**
 * The launcher page: hosts the home tabs ([HomeFragment]). A [HomeAction] in the starting intent
 * picks the first tab; one in a later intent is handed to the tabs.
 */
class HomeActivity : ContainerActivity<HomeFragment>() {

    val currentFragment: Fragment?
        get() = fragment

    override fun createFragment(): HomeFragment = HomeFragment.create()

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        dispatchIntent(intent)
    }

    /** Hands the [HomeAction] that [intent] carries, if any, to the home tabs. */
    fun dispatchIntent(intent: Intent) {
        val action = intent.getParcelableExtra<HomeAction>(HomeActionImpl.ACTION_EXTRA_KEY) ?: return
        fragment?.dispatchHomeAction(action)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
