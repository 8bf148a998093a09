/*
 * Sends a HomeAction to the home screen as an Intent extra. If HomeActivity is in front, it gets
 * the Intent through dispatchIntent on the main thread; otherwise the app is started through
 * ApkInstaller.launchMain with the same extra. isConsumed reports whether that activity is already
 * showing the "home" tab.
 */
package home.action2

import android.content.Context
import android.content.Intent
import app.common.util.ApkInstaller
import app.common.util.AppFrontBackHelper
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import com.pelneren.moss.common.util.ColorUtils
import home.action.ActionHandler
import home.action.HomeAction
import home.ui.HomeFragment
import log.Logger
import service.ServiceBinding

@ServiceBinding(ActionHandler::class)
internal class HomeActionImpl : ActionHandler {

    override fun handleAction(context: Context?, action: HomeAction) {
        // Both branches share this lambda, so each path stores the action under ACTION_EXTRA_KEY
        // the same way.
        val setHomeAction: Intent.() -> Unit = {
            putExtra(ACTION_EXTRA_KEY, action)
        }
        val currentActivity = AppFrontBackHelper.currentActivity
        if (currentActivity is HomeActivity) {
            Logger.i("HomeAction") { "startHomePageAction dispatchIntent action:${action.tab}" }
            // The block uses the activity checked above, not the one current when it runs on the
            // main thread.
            ColorUtils.runOnMainThread {
                currentActivity.apply {
                    Intent().apply { setHomeAction(this) }.let(::dispatchIntent)
                }
            }
        } else {
            Logger.i("HomeAction") { "startHomePageAction launchMain action:${action.tab} ctx:${context ?: "null"}" }
            // When context is null nothing is launched, and only the log line above shows the
            // action.
            context?.let { ctx -> ApkInstaller.launchMain(context = ctx, config = setHomeAction) }
        }
    }

    override fun onShown(context: Context) {
        HomeActivity.start(context)
    }

    override fun isConsumed(): Boolean {
        // Returns false unless HomeActivity is in front and its current fragment is a HomeFragment
        // whose selected tab has the key "home". A null anywhere in that chain also gives false.
        val currentActivity = AppFrontBackHelper.currentActivity as? HomeActivity ?: return false
        val currentTab = (currentActivity.currentFragment as? HomeFragment)?.viewModel?.getSelectedTab()
        return currentTab?.key == "home"
    }

    companion object {
        /**
         * [HomeAction]
         */
        const val ACTION_EXTRA_KEY = "INTENT_HOME_ACTION_KEY"
        const val TAB_ID_KEY = "tabId"
    }
}
