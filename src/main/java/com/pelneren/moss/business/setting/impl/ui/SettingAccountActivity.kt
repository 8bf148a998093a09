/*
 * Hosts AccountSettingFragment in a container activity that shows a toolbar and uses the default
 * transition. Callers open it with start instead of building the intent themselves.
 */
package com.pelneren.moss.business.setting.impl.ui

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import setting.account.AccountSettingFragment

/**
 * 账号安全页面容器 Activity。
 */
class SettingAccountActivity : ContainerActivity<AccountSettingFragment>() {

    /** 是否显示工具栏。 */
    override val showToolbar = true

    /** 页面转场配置。 */
    override val transitionConfig = TransitionConfig.SLIDE_RIGHT

    /**
     * 创建账号安全设置 Fragment。
     *
     * @return 返回账号安全设置 Fragment 实例。
     */
    override fun createFragment() = AccountSettingFragment()

    companion object {
        /**
         * 打开账号安全设置页面。
         *
         * @param context 上下文。
         */
        fun start(context: Context?) {
            // When context is null this returns silently. Otherwise it starts an explicit intent
            // with no extras, so AccountSettingFragment gets no arguments.
            context?.startActivity(Intent(context, SettingAccountActivity::class.java))
        }
    }
}
