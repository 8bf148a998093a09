/*
 * Full-screen container activity that hosts a VideoCreateFragment built from its own launch
 * intent. Callers use start, which packs a CreateParam, optional creation extras and any event
 * parameters into that intent. The fragment factory receives the intent when the container asks
 * for its fragment, so everything it needs must be in the intent before launch.
 */
package com.pelneren.moss.business.creator.impl.create.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.pelneren.moss.common.ui.activity.ContainerActivity
import app.generation.CreationExtras as CreateExtra
import app.generation.CreateParam
import log.LogChannel
import log.Logger
import event.EventModel
import app.ui.setEventParams

class VideoCreateActivity : ContainerActivity<VideoCreateFragment>() {
    /**
     * Overrides the container's flag with true for this screen.
     */
    override var isJumpToMainOnFinish: Boolean = true
    override fun isImmersive(): Boolean = true

    val createFragment
        get() = fragment

    override fun createFragment(): VideoCreateFragment = VideoCreateFragment.create(intent)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(LogChannel, "VideoCreateActivity") { "VideoCreateActivity.onCreate" }
        super.onCreate(savedInstanceState)
    }

    companion object {
        const val KEY_CREATE_PARAM = "_key_create_param"
        const val KEY_CREATE_EXTRA_PARAM = "_key_create_extra_param"
        /**
         * 创建
         *
         * @param context 上下文
         * @param param   创建参数
         * @param extraParam 创建额外参数
         */
        fun start(context: Context, param: CreateParam, extraParam: CreateExtra? = null, model: EventModel?) {
            val intent = Intent(context, VideoCreateActivity::class.java).also {
                it.putExtra(KEY_CREATE_PARAM, param)
                // A null extraParam is still put under its key, so a reader of the intent gets
                // null back for it.
                it.putExtra(KEY_CREATE_EXTRA_PARAM, extraParam)
                // Event parameters are attached only when a model is given; model has no default
                // value, so every caller must pass it explicitly, even as null.
                model?.let { m -> it.setEventParams(m) }
            }
            context.startActivity(intent)
        }
    }
}
