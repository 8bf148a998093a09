/*
 * Hosts SettingFragment in a container activity with a toolbar and the default transition. The
 * static start method is the single entry point that opens it.
 */
package com.pelneren.moss.business.setting.impl.ui

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig

/**
 * 设置页面容器 Activity。
 */
class SettingActivity : ContainerActivity<SettingFragment>() {

    /** 是否显示工具栏。 */
    override val showToolbar = true

    /** 页面转场配置。 */
    override val transitionConfig = TransitionConfig.SLIDE_RIGHT

    /**
     * 创建设置 Fragment。
     *
     * @return 返回设置 Fragment 实例。
     */
    override fun createFragment() = SettingFragment()

    companion object {
        /**
         * 打开设置页面。
         *
         * @param context 上下文。
         */
        fun start(context: Context?) {
            // A null context does nothing. The intent is explicit and carries no extras.
            context?.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
