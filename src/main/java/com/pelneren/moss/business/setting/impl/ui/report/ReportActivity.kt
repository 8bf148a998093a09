/*
 * Hosts ReportFragment inside ContainerActivity. start writes a VideoRef into the intent through
 * IntentUtils, and createFragment passes the whole extras bundle to the fragment as its arguments.
 */
package com.pelneren.moss.business.setting.impl.ui.report

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import extras.IntentUtils
import app.setting.provider.VideoRef
import report.ReportFragment

class ReportActivity : ContainerActivity<ReportFragment>() {

    companion object {
        fun start(context: Context, args: VideoRef) {
            Intent(context, ReportActivity::class.java).apply {
                IntentUtils.putVideoRef(this, args)
                context.startActivity(this)
            }
        }
    }

    override fun createFragment(): ReportFragment {
        return ReportFragment().apply {
            // intent.extras is null when the activity is launched without any extras, and then the
            // fragment gets no arguments.
            arguments = intent.extras
        }
    }
}
