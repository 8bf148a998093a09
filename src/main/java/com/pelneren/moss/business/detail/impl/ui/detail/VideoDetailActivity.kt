package com.pelneren.moss.business.detail.impl.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui.EVENT_PARAMS_KEY
import app.video.more.VideoDetailArgs
import args.readArgument
import args.writeArgument
import com.pelneren.moss.common.ui.activity.ContainerActivity
import detail.list.RefreshState

/** The video detail page: the vertical pager of the videos of the source [VideoDetailArgs] names. */
class VideoDetailActivity : ContainerActivity<RefreshState>() {

    override fun createFragment() = RefreshState().apply {
        arguments = Bundle().apply {
            intent.extras?.readArgument<VideoDetailArgs>()?.let {
                writeArgument(it)
                // The opener's page, as the pager's event params.
                putParcelable(EVENT_PARAMS_KEY, it.parentPage)
            }
        }
    }

    companion object {
        fun start(context: Context, args: VideoDetailArgs) {
            val intent = Intent(context, VideoDetailActivity::class.java).putExtras(Bundle().apply { writeArgument(args) })
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
