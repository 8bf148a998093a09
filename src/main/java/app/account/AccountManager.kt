/*
 * Keeps the signed-in account state in one process-wide object. The login and permission flags
 * persist in a multi-process MMKV store, and the current user and wallet are mirrored into
 * LiveData for observers. Login, upgrade to a registered account, and logout each update the
 * persisted flag, the token store, the profile repo and the LiveData, then send an event to the
 * listeners on the main thread. init should run first, because it stores the dependency that the
 * network API and the registered services receive.
 */
package app.account

import account.event.AccountAction
import account.event.LoginFrom
import account.event.LogoutFrom
import account.listener.AccountListener
import account.model.UserBean
import account.net.AccountDependency
import app.module.DependencyAware
import app.module.DependencyModule
import account.token.AccountTokenHandler
import account.token.TokenStore
import app.account.login.LoginVerifyParams
import app.account.login.LoginVerifyResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.account2.AccountGate
import app.AppContext
import app.common.util.MainHandler
import app.profile.UserProfileHandler
import com.tencent.mmkv.MMKV
import com.pelneren.moss.account.AccountApi
import com.pelneren.moss.account.verify.LoginVerifyActivity
import coroutine.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kv.MmkvDelegates
import log.Logger
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

object AccountManager {

    const val TAG = "AccountMgr"

    private val repo = MMKV.mmkvWithID("account_repo_v1", MMKV.MULTI_PROCESS_MODE)

    private var depend: AccountDependency? = null

    /**
     * Persisted in repo, so the flag survives restarts and is shared across processes that open
     * the same store.
     */
    private var _isLogin by MmkvDelegates.createInferredDelegate(repo, "is_login", false)
    private var grantUserPermission by MmkvDelegates.createInferredDelegate(repo, "grant_user_permission_key", false)

    private val userCache = AccountTokenHandler(repo)
    private val accountRepo = UserProfileHandler(repo)

    private val beanFlow = MutableLiveData(accountRepo.getUserInfo())
    private val profileFlow = MutableLiveData(accountRepo.getUserWallet())
    private val loginFlow = MutableLiveData(isLogin())

    /**
     * A mapped LiveData computes values only while it has an active observer; the empty
     * forever-observer keeps value current so currentUser() can read it synchronously.
     */
    val beanLiveData = beanFlow.map { it }.apply {
        observeForever {}
    }

    val profileLiveData = profileFlow.map { it }.apply {
        observeForever {}
    }

    val loginLiveData = loginFlow.map { it }.apply {
        observeForever {}
    }

    private val verifyRegistry = LoginVerifyActivity.contract()

    /**
     * Keyed by interface class; registering the same key again replaces the earlier
     * implementation, and iteration follows first-registration order.
     */
    private val services = LinkedHashMap<KClass<out DependencyAware>, DependencyAware>()

    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners while an event is
     * being dispatched; adding the same listener twice makes it called twice.
     */
    private val listeners = CopyOnWriteArrayList<AccountListener>()

    /** The signed-in user as the rest of the app reads it through [AppContext.user]. */
    private val userInfo = object : AppContext.UserInfo {
        override fun userId(): String = currentUser()?.userId.orEmpty()
        override fun platformUserId(): String = currentUser()?.realUserId.orEmpty()
        override fun isLogin(): Boolean = isLoggedIn()
    }

    fun init(depend: AccountDependency) {
        this.depend = depend
        AppContext.user = userInfo
        AccountApi.init(depend)
        // The token refresh runs off the main thread and may finish after init returns.
        CoroutineScope(AppDispatchers.background()).launch {
            refreshCache()
        }
        registerDefaultServices()
        Logger.log(TAG) { "Account init end." }
    }

    /**
     * The dependency is attached to every service in the map, including ones registered before
     * this call; if init has not stored a dependency yet, nothing is attached.
     */
    fun registerDefaultServices() {
        // Register default services
        registerService(DependencyModule::class, AccountGate())

        // Attach dependency
        val current = depend
        if (current != null) {
            services.values.forEach {
                it.attachDependency(current)
            }
        }
    }

    fun isLoggedIn() = isLogin()

    fun hasStoredState() = accountRepo.hasStoredState()

    fun isStateConfirmed() = accountRepo.isStateConfirmed()

    fun checkStateConfirmed() = accountRepo.isStateConfirmed()

    @MainThread
    fun checkLogoff(callback: (Boolean, Int) -> Unit) {
        // A caller that is not logged in gets (false, 0) and no network request is made.
        if (!isLogin()) {
            callback(false, 0)
            return
        }
        AccountApi.logoff { success, code ->
            if (success) {
                onUserLogout(LogoutFrom.LogOff)
            }
            callback(success, code)
        }
    }

    @MainThread
    fun checkLogout(from: LogoutFrom, callback: (Boolean) -> Unit) {
        // With no login, local state is still cleared and success is reported without contacting
        // the server.
        if (!isLogin()) {
            onUserLogout(from)
            callback(true)
            return
        }
        AccountApi.logout { success ->
            if (success) {
                onUserLogout(from)
            }
            callback(success)
        }
    }

    fun logoutLocal(logoutFrom: LogoutFrom) {
        onUserLogout(logoutFrom)
    }

    fun setLogin(init: Boolean = true) {
        setGrantPermission(init)
    }

    fun addListener(listener: AccountListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AccountListener) {
        listeners.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : DependencyAware> getService(s: KClass<T>): T? {
        if (!services.containsKey(s)) {
            return null
        }
        return services[s] as? T
    }

    fun registerService(service: KClass<out DependencyAware>, implementation: DependencyAware) {
        services[service] = implementation
    }

    /**
     * Callbacks are posted to the main thread. A missing origin falls back per event: Captcha for
     * Login, Manual for Logout, Anonymous for UpgradeToFormal.
     */
    fun dispatchEvent(event: AccountAction, bean: UserBean, from: LogoutFrom? = null, loginFrom: LoginFrom? = null) {
        MainHandler.runOnMain {
            when (event) {
                AccountAction.Login -> {
                    listeners.forEach {
                        it.onLogin(loginFrom ?: LoginFrom.Captcha, bean)
                    }
                }

                AccountAction.Logout -> {
                    listeners.forEach {
                        it.onLogout(from ?: LogoutFrom.Manual, bean)
                    }
                }

                AccountAction.UpgradeToFormal -> {
                    listeners.forEach {
                        it.onUpgradeToFormal(loginFrom ?: LoginFrom.Anonymous, bean)
                    }
                }
            }
        }
    }

    fun isGrantPermission(): Boolean {
        return grantUserPermission
    }

    fun clearRepo() {
        accountRepo.onRepoReset()
    }

    @Synchronized
    fun onUserLogin(bean: UserBean, from: LoginFrom?) {
        Logger.log(TAG) { "onUserLogin bean:$bean isLogin:${isLogin()}" }
        // An already logged-in user whose stored info has a user id makes a repeated login a
        // no-op, with no state change and no event.
        if (isLogin()) {
            accountRepo.getUserInfo()?.let { if (it.hasUserId) return }
        }
        // A registered, non-anonymous bean goes through upgradeToFormal, which dispatches its own
        // event, so the Login dispatch below is left to the other branch.
        if (bean.isRegister && !bean.isAnonymous) {
            return upgradeToFormal(bean, from)
        } else {
            // Setting a MutableLiveData value directly is only allowed on the main thread, so this
            // method must be called there.
            loginFlow.value = true
            setLoginState(true)
            userCache.saveTokenFromBean(bean)
            accountRepo.onLogin(bean)
            beanFlow.value = bean
        }
        dispatchEvent(AccountAction.Login, bean, loginFrom = from)
    }

    @Synchronized
    fun onUserLogout(logoutFrom: LogoutFrom) {
        Logger.log(TAG) { "onUserLogout from:$logoutFrom isLogin:${isLogin()}" }
        // Nothing to clear when both the flag and the stored info are absent, so repeated logouts
        // send no second event.
        if (!isLogin() && accountRepo.getUserInfo() == null) {
            return
        }
        setLoginState(false)
        beanFlow.value = null
        profileFlow.value = null
        loginFlow.value = false
        // The copy is taken before the token and repo are cleared, so listeners get the departing
        // user; an empty UserBean is used when no info was stored.
        val bean = accountRepo.getUserInfo()?.copy() ?: UserBean()
        userCache.clearToken()
        accountRepo.onLogout()
        dispatchEvent(AccountAction.Logout, bean, logoutFrom)
    }

    @Synchronized
    fun upgradeToFormal(bean: UserBean, from: LoginFrom?) {
        Logger.log(TAG) { "upgradeToFormal bean:$bean isLogin:${isLogin()}" }
        // Stored info without a user id stops the upgrade; when there is no stored info at all,
        // the upgrade goes ahead.
        accountRepo.getUserInfo()?.let {
            if (!it.hasUserId) return
        }
        // Read before beanFlow changes, so it holds the previous user. For example, previous "A"
        // and new "B" sends Login, but previous "A" and new "A" sends UpgradeToFormal.
        val userId = beanLiveData.value?.userId
        loginFlow.value = true
        setLoginState(true)
        userCache.updateTokenFromBean(bean)
        accountRepo.restoreLogin(bean)
        beanFlow.value = bean
        if (userId != bean.userId) {
            dispatchEvent(AccountAction.Login, bean, loginFrom = from)
        } else {
            dispatchEvent(AccountAction.UpgradeToFormal, bean, loginFrom = from)
        }
    }

    /**
     * Returns null after logout, and also before any user has been stored.
     */
    fun currentUser(): UserBean? = beanLiveData.value

    /** A stored user who registered, not an anonymous one; the stored user may be logged out. */
    fun isFormalUser(): Boolean = currentUser()?.let { it.isRegister && !it.isAnonymous } ?: false

    fun getBeanFlow() = beanFlow

    fun getProfileFlow() = profileFlow

    /**
     * The same contract instance is returned on every call, created once when this object is
     * initialised.
     */
    fun getLoginRegistry(): ActivityResultContract<LoginVerifyParams, LoginVerifyResult> {
        return verifyRegistry
    }

    fun getUserCache(): TokenStore = userCache

    fun getLoginFlow() = loginFlow

    private fun isLogin() = _isLogin

    private fun setGrantPermission(value: Boolean) {
        grantUserPermission = value
    }

    private fun setLoginState(value: Boolean) {
        _isLogin = value
    }

    private fun refreshCache() {
        // Only a logged-in state has a token worth refreshing.
        if (isLogin()) userCache.refreshToken()
    }
}
