/*
 * Opens an EmptyMessage screen inside ContainerActivity, and start stores a ParcelableInt under
 * ARGS_KEY in the intent that launches it.
 */
package com.pelneren.moss.business.setting.impl.ui.feedback

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import feedback.ParcelableInt
import feedback.EmptyMessage

class SettingFeedbackActivity : ContainerActivity<EmptyMessage>() {

    companion object {
        const val ARGS_KEY = "feedback_args"

        /**
         * The intent is built and started from the caller's own context, with the argument
         * attached under ARGS_KEY.
         */
        fun start(context: Context, args: ParcelableInt) {
            Intent(context, SettingFeedbackActivity::class.java).apply {
                putExtra(ARGS_KEY, args)
                context.startActivity(this)
            }
        }
    }

    override fun createFragment(): EmptyMessage {
        return EmptyMessage()
    }
}
