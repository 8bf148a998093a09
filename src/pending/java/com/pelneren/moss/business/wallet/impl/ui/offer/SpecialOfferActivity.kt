package com.pelneren.moss.business.wallet.impl.ui.offer

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import com.pelneren.moss.common.util.FragmentUtils
import navigation.IntentArgs

class SpecialOfferActivity : ContainerActivity<SpecialOfferFragment>() {

    private val toolbarConfig = TransitionConfig.fade()

    override val navBarVisible: Boolean = true

    override fun getTransitionConfig(): TransitionConfig = toolbarConfig

    override fun createFragment(): SpecialOfferFragment {
        return SpecialOfferFragment().apply {
            // The fragment reads the Args that start() packed into the intent extras through
            // IntentArgs.
            arguments = intent.extras
        }
    }

    companion object {
        fun start(context: Context, args: SpecialOfferFragment.Args) {
            // Nothing is launched when FragmentUtils reports the context as unavailable.
            if (!FragmentUtils.isAvailable(context)) return
            context.startActivity(Intent(context, SpecialOfferActivity::class.java).apply {
                IntentArgs.putArgs(this, args)
            })
        }
    }
}
