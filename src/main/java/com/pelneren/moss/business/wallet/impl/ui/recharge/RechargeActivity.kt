/*
 * Hosts RechargeFragment in a container activity that slides in from the right and keeps the
 * navigation bar visible. start attaches the caller's event parameters to the Intent, and
 * createFragment passes all of the Intent's extras to the fragment as arguments.
 */
package com.pelneren.moss.business.wallet.impl.ui.recharge

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import event.EventModel
import app.ui.setEventParams

class RechargeActivity : ContainerActivity<RechargeFragment>() {

    override val navBarVisible: Boolean = true

    private val toolbarConfig = TransitionConfig.SLIDE_RIGHT

    override val transitionConfig: TransitionConfig = toolbarConfig

    override fun createFragment(): RechargeFragment {
        return RechargeFragment().apply {
            arguments = intent.extras
        }
    }

    companion object {
        fun start(context: Context?, eventModel: EventModel) {
            // A null context makes start a silent no-op.
            if (context != null) {
                val intent = Intent(context, RechargeActivity::class.java)
                intent.setEventParams(eventModel)
                context.startActivity(intent)
            }
        }
    }
}
