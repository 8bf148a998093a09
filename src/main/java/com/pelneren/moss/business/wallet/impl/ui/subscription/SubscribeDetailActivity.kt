/*
 * Hosts SubscribeDetailFragment in a ContainerActivity with a toolbar and a right-slide
 * transition; launch starts it with a bare intent and does nothing when the context is null.
 */
package com.pelneren.moss.business.wallet.impl.ui.subscription

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import wallet.subscription.ui.SubscribeDetailFragment

/**
 * Container Activity for [SubscribeDetailFragment].
 */
class SubscribeDetailActivity : ContainerActivity<SubscribeDetailFragment>() {

    companion object {

        fun launch(
            context: Context?,
        ) {
            context?.let {
                val intent = Intent(it, SubscribeDetailActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    override val showToolbar: Boolean = true

    override fun createFragment(): SubscribeDetailFragment {
        // The fragment gets no arguments, since launch puts no extras on the intent.
        return SubscribeDetailFragment()
    }

    override val transitionConfig: TransitionConfig = TransitionConfig.SLIDE_RIGHT

}
