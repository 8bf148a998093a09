/*
 * Hosts SpecialOfferFragment in a container activity with a fade transition and a visible
 * navigation bar. start writes the offer arguments into a Bundle, and createFragment hands the
 * launching Intent's extras back to the fragment as its arguments.
 */
package com.pelneren.moss.business.wallet.impl.ui.offer

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import com.pelneren.moss.common.util.FragmentUtils
import android.os.Bundle
import args.writeArgument

class SpecialOfferActivity : ContainerActivity<SpecialOfferFragment>() {

    private val toolbarConfig = TransitionConfig.FADE

    override val navBarVisible: Boolean = true

    override val transitionConfig: TransitionConfig = toolbarConfig

    override fun createFragment(): SpecialOfferFragment {
        return SpecialOfferFragment().apply {
            arguments = intent.extras
        }
    }

    companion object {
        fun start(context: Context, args: SpecialOfferFragment.SpecialOfferArgs) {
            // Skips launching when FragmentUtils reports that the context is no longer alive.
            if (!FragmentUtils.isContextAlive(context)) return
            context.startActivity(Intent(context, SpecialOfferActivity::class.java).apply {
                putExtras(Bundle().apply { writeArgument(args) })
            })
        }
    }
}
