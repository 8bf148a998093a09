package login

import app.paging.BaseFragment
import app.ui.LoginFlow
import com.pelneren.moss.common.ui.activity.BaseActivity
import ui.dialog.BaseDialogFragment

/**
 * 用户相关接口
 */
interface UserApi : LoginFlow {
    /**
     * 弹窗
     */
    fun BaseDialogFragment.registerListener()

    /**
     * 绑定 activity
     */
    fun BaseActivity.attachActivity()

    /**
     * 绑定 fragment
     */
    fun BaseFragment.bindRouter()
}
