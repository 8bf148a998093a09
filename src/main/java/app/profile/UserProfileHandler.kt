package app.profile

import account.model.UserBean
import account.model.UserInfoResp
import account.model.WalletBean
import app.account.AccountManager
import com.tencent.mmkv.MMKV
import com.pelneren.moss.account.AccountApi
import app.kv.MmkvDelegates

/**
 * 用户资料处理类
 * 管理用户信息和钱包信息
 * @param repo MMKV 实例
 */
class UserProfileHandler(
    private val repo: MMKV
) {

    // 已登录状态（内存变量）
    var isLoggedIn: Boolean = false

    // 用户信息
    private var _userInfo: UserBean? by MmkvDelegates.createParcelable(
        repo,
        key = "user_info",
        defaultValue = null
    )

    fun getUserInfo(): UserBean? = _userInfo

    fun getUserWallet(): WalletBean? = _userWallet

    fun isAnonymous(): Boolean = _isAnonymous

    fun setUserInfo(value: UserBean?) {
        _userInfo = value
    }

    // 用户钱包信息
    private var _userWallet: WalletBean? by MmkvDelegates.createParcelable(
        repo,
        key = "user_wallet",
        defaultValue = null
    )

    fun setUserWallet(value: WalletBean?) {
        _userWallet = value
    }

    // 是否匿名用户
    private var _isAnonymous: Boolean by MmkvDelegates.create(
        repo,
        defaultValue = false,
        key = "is_anonymous"
    )

    fun setAnonymous(value: Boolean) {
        _isAnonymous = value
    }

    /**
     * 观察登录事件变化，当接收到登录事件时执行指定的操作
     */
    fun observeLoginChanges() {
        AccountApi.getUserInfo { userInfoResp ->
            handleLoginEvent(userInfoResp)
        }
    }

    /**
     * 处理登录事件，保存用户信息和钱包信息并通知更新
     * @param event 登录事件
     */
    private fun handleLoginEvent(event: UserInfoResp?) {
        // Null events are ignored and the stored data is left untouched.
        if (event == null) {
            return
        }
        // Only complete responses overwrite the stored user and wallet. Incomplete ones change
        // nothing and emit nothing.
        if (event.isComplete) {
            setUserInfo(event.userBean)
            setUserWallet(event.walletBean)
            // Emits values read back through the stored properties after writing, so subscribers
            // see what was just saved.
            AccountManager.getBeanFlow().postValue(getUserInfo())
            AccountManager.getProfileFlow().postValue(getUserWallet())
        }
    }

    /** Whether a user is stored (from an earlier run or this one). */
    fun hasStoredState(): Boolean = getUserInfo() != null

    /**
     * Whether this run has confirmed the stored state: a registered user logged in or was restored
     * since the process started ([isLoggedIn]).
     */
    fun isStateConfirmed(): Boolean = isLoggedIn

    /**
     * Resets the stored user and wallet to the server's: fetches the user info and, when it comes
     * back complete, stores it in their place (see [observeLoginChanges]).
     */
    fun onRepoReset() {
        observeLoginChanges()
    }

    /**
     * 登录事件处理
     * @param loginResultBean 登录返回数据
     */
    fun onLogin(loginResultBean: UserBean) {
        setUserInfo(loginResultBean)
        setAnonymous(loginResultBean.isAnonymous)
        // isLoggedIn is held in memory only. It follows isRegister, so it has to be set again by
        // restoreLogin after a restart.
        isLoggedIn = loginResultBean.isRegister
    }

    /**
     * 注销登录事件处理
     */
    fun onLogout() {
        setUserInfo(null)
        setUserWallet(null)
        // Only the in-memory flag is reset here; the stored anonymous flag keeps its value.
        isLoggedIn = false
    }

    /**
     * 还原登录 - 根据登录事件初始化用户信息
     * @param loginResultBean 登录返回数据
     */
    fun restoreLogin(loginResultBean: UserBean) {
        setUserInfo(loginResultBean)
        isLoggedIn = loginResultBean.isRegister
        setAnonymous(loginResultBean.isAnonymous)
    }
}
