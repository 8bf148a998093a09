/*
 * Hosts AboutFragment in a container activity that shows a toolbar and uses the default
 * transition. Callers open it through start, which sends a plain explicit intent.
 */
package com.pelneren.moss.business.setting.impl.ui

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import settingpage.AboutFragment

/**
 * 关于本应用页面。
 */
class SettingAboutActivity : ContainerActivity<AboutFragment>() {

    /** 是否显示工具栏。 */
    override val showToolbar = true

    /** 页面转场配置。 */
    override val transitionConfig = TransitionConfig.SLIDE_RIGHT

    /**
     * 创建关于页 Fragment。
     *
     * @return 返回关于页 Fragment 实例。
     */
    override fun createFragment() = AboutFragment()

    companion object {
        /**
         * 打开关于页面。
         *
         * @param context 上下文。
         */
        fun start(context: Context?) {
            // A null context launches nothing. The intent carries no extras or flags, so the
            // fragment is built without arguments.
            context?.startActivity(Intent(context, SettingAboutActivity::class.java))
        }
    }
}
