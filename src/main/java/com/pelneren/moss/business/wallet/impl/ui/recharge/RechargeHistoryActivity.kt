/*
 * Hosts RechargeHistoryFragment in a container activity that slides in from the right with the
 * navigation bar visible. start does nothing for a null context, and the fragment is created
 * without arguments because no extras are set.
 */
package com.pelneren.moss.business.wallet.impl.ui.recharge

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import recharge.ui.RechargeHistoryFragment

class RechargeHistoryActivity : ContainerActivity<RechargeHistoryFragment>() {
    override val navBarVisible: Boolean = true

    private val toolbarConfig = TransitionConfig.SLIDE_RIGHT

    override val transitionConfig: TransitionConfig = toolbarConfig

    override fun createFragment(): RechargeHistoryFragment {
        return RechargeHistoryFragment()
    }

    companion object {
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, RechargeHistoryActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
