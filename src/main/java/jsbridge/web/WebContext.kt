/*
 * Connects a fragment's web container to native app state by pushing data to the page's JavaScript
 * and registering native handlers that the page can call. When a container is bound, the
 * container's bridge manager is stored, the handlers are registered, and common config, network
 * params and user info are sent in that order. An account listener then resends user info on login
 * or upgrade, and notifies the page on logout, until the fragment is destroyed. When the container
 * bundle becomes ready, its state is stored and config and network params are sent again so they
 * carry the bundle name and version.
 */
package jsbridge.web

import account.event.LoginFrom
import account.event.LogoutFrom
import bridgeparams.CommonConfigParams
import bridgeparams.NetCommonParams
import bridgeparams.UserInfoParams
import account.listener.AccountListener
import webview.core.WebContainer
import account.model.UserBean
import android.net.Uri
import app.account.AccountManager
import app.bridge.AppBundle
import app.common.util.ApkInstaller
import app.paging.BaseFragment
import app.ui.findEventHost
import app.webbridge.getActivityTagFromBundle
import app.webbridge.WebBridgeHost
import app.AppContext
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.tryOrNull
import debug.BedrockLaneService
import lifecycle.ext.onDestroy
import login.UserApi
import network.manager.NetworkManager
import pagebridge.PageKeyBridge
import service.ServiceLocator
import web.jsb.BackBridge
import web.jsb.BatchDownloadVideosBridge
import web.jsb.GetAppConfigBridge
import web.jsb.GetUserEquityBridge
import web.jsb.GetUserTokenBridge
import web.jsb.JumpPageBridge
import web.jsb.LaunchLoginBridge
import web.jsb.LogoutBridge
import web.jsb.OnPageReadyBridge
import web.jsb.OnTokenExpiredBridge
import web.jsb.OpenVideoDetailBridge
import web.jsb.ReCreateVideoBridge
import web.jsb.ToastBridge
import web.jsb.VibrateBridge
import webview.bridge.BridgeManager
import webview.bridge.JsCallback

/**
 * # WebContext
 *
 * ## 功能描述
 * 管理WebView的上下文信息，包括应用状态、用户信息和网络配置。
 * 该类负责初始化和维护WebView与原生代码之间的通信状态。
 */
class WebContext : WebBridgeHost {
    
    /** WebView的桥接管理器 */
    override lateinit var bridgeManager: BridgeManager
    
    /**
     * Stays null until doOnBundleReady delivers a bundle; until then pluginName and version go out
     * as null and the bundle keys are left out of the network params.
     */
    override var containerState: AppBundle? = null
    
    /**
     * 获取与WebView交换的额外参数
     */
    override val extraParams: MutableMap<String, String> = LinkedHashMap()

    /**
     * 登录监听器，用于接收用户登录和登出事件
     */
    private val loginListener = object : AccountListener {
        // Login and onUpgradeToFormal both resend the full user info, so the page sees the new
        // login status without reloading.
        override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
            sendUserInfo()
        }

        override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
            // The page is told about a logout through its onLogout function with no params; the
            // listener is only added after bridgeManager is assigned, so this call cannot hit the
            // uninitialized lateinit.
            bridgeManager.callJsWithCallBack("onLogout", null, LogoutCallback())
        }

        // A restored (upgraded to formal) login pushes the same user info as a fresh login.
        override fun onUpgradeToFormal(loginFrom: LoginFrom, user: UserBean) {
            sendUserInfo()
        }
    }

    /**
     * Written as an extension on BaseFragment, so a bare this means the fragment, while
     * this@WebContext reaches the host; the steps run in order because each send reads
     * bridgeManager.
     */
    override fun BaseFragment.bindWebContainer(webContainer: WebContainer) {

        // Must run first: every later step reads this lateinit property, and reading it unassigned
        // throws UninitializedPropertyAccessException.
        this@WebContext.bridgeManager = webContainer.bridgeManager

        // Handlers are registered before any data is pushed, so they are already in place by the
        // time the page reacts to the config calls.
        registerHandlers(this)

        // 1. 发送通用配置
        sendCommonConfig()

        // 2. 发送通用网络请求参数
        sendNetCommonParams(this)

        // 3. 发送用户相关信息
        sendUserInfo()

        // 4. 添加登录监听器，用户状态变化时通知WebView
        AccountManager.addListener(loginListener)

        // 5. Fragment销毁时移除登录监听器
        onDestroy(action = {
            AccountManager.removeListener(loginListener)
        })

        // 6. 容器包就绪后更新容器信息，并重新发送通用配置和网络参数
        webContainer.doOnBundleReady() { appBundle ->

            this@WebContext.containerState = appBundle
            // Resending after the bundle is ready fills in pluginName and version, which were null
            // in the first send.
            sendCommonConfig()
            // The labelled this picks the fragment rather than whatever receiver the ready
            // callback may supply.
            sendNetCommonParams(this@bindWebContainer)
        }

    }

    /**
     * 从 Fragment 的 arguments 中提取 activityTag
     * 支持从 Bundle 或 URL 参数中获取
     * @param fragment 当前 Fragment
     * @return activityTag 或 null
     */
    private fun getActivityTag(fragment: BaseFragment): String? = tryOrNull {

        // 优先从固定格式的 BUNDLE 参数中获取
        fragment.arguments?.getActivityTagFromBundle()?.let { return@tryOrNull it }

        // 从 URL 参数中获取
        fragment.arguments?.getString("URL_PARAM_KEY")
            ?.let { Uri.parse(it).getQueryParameter("activityTag") }
    }

    /**
     * The login-launch handler is registered only for fragments that implement UserApi, because it
     * is constructed with that fragment.
     */
    private fun registerHandlers(baseFragment: BaseFragment){
        if (baseFragment is UserApi) {
            bridgeManager.register(LaunchLoginBridge(baseFragment))
        }

        bridgeManager.apply {
            register(GetUserTokenBridge())
            register(GetUserEquityBridge())
            register(JumpPageBridge())
            register(OnPageReadyBridge())
            register(ToastBridge())
            register(OnTokenExpiredBridge {
                // Remove login status
                AccountManager.logoutLocal(LogoutFrom.TokenExpired)
                // The page is closed only if the fragment still has an activity that is not
                // destroyed; a null activity makes the comparison false and skips the close.
                if (baseFragment.activity?.let { !it.isDestroyed } == true) {
                    FragmentUtils.closePage(baseFragment)
                }
            })

            // If no event host is found, the page name falls back to an empty string rather than
            // null.
            register(PageKeyBridge(baseFragment.findEventHost()?.pageName() ?: ""))
            register(VibrateBridge())
            register(BackBridge())
            register(LogoutBridge())
            register(BatchDownloadVideosBridge())
            register(OpenVideoDetailBridge(baseFragment.findEventHost()?.pageName() ?: ""))
            register(GetAppConfigBridge())
            register(ReCreateVideoBridge())


        }
    }

    /**
     * 发送通用配置信息给WebView
     */
    private fun sendCommonConfig(){
        bridgeManager.callJsWithCallBack(
            functionName = "setCommonConfig",
            params = CommonConfigParams(
                darkMode = ColorUtils.isDarkMode(),
                pluginName = containerState?.bundleName,
                version = containerState?.bundleVersion?.toString(),
                host = NetworkManager.domain
            ),
            callback = CommonConfigCallback()
        )
    }

    /**
     * 发送通用网络参数给WebView
     */
    private fun sendNetCommonParams(baseActivity: BaseFragment){

        // The result is read as a pair: first says whether a lane value is present, and second
        // holds that value.
        val bedRockData = ServiceLocator.getService(BedrockLaneService::class.java).getBedrockData()
        // 初始化统计追踪信息
        val activityTag = getActivityTag(baseActivity)
        // The tag is stored in the shared extraParams map, so it persists into later sends; a null
        // tag leaves any earlier value in place.
        activityTag?.let { extraParams["activityTag"] = it }
        // Working on a copy leaves the network config's own map untouched. Later writes win on
        // equal keys: resolution is removed, extraParams overrides the config, and the container's
        // bundle keys override both.
        val commonParams = NetworkManager.config.commonParams.toMutableMap().apply {
            // 移除分辨率参数
            remove("resolution")

            // 添加额外参数
            putAll(extraParams)

            // 添加应用容器信息
            containerState?.let { container ->
                put("bundleName", container.bundleName)
                // bundleVersion is converted to a string because every value in the map is a
                // String.
                put("bundleVersion", container.bundleVersion.toString())
            }
        }
        // 初始化 extraParam,可为空
        val extraParam = LinkedHashMap<String, String>()

        // 添加 bedRockData 到 extraParam
        if (bedRockData.first){
            // BEDROCK_LANE is added only when the flag is true; otherwise the page receives an
            // empty extraParam map.
            extraParam["BEDROCK_LANE"] = bedRockData.second
        }

        bridgeManager.callJsWithCallBack(
            functionName = "setNetCommonParams",
            params = NetCommonParams(
                commonParams = commonParams,
                extraParam = extraParam,
            ),
            callback = NetParamsCallback()
        )
    }

    /**
     * 发送用户信息到WebView，根据用户登录状态分别发送不同类型的信息
     */
    private fun sendUserInfo() {

        // 用户已登录的情况
        if (AccountManager.isLoggedIn()) {
            // Logged-in branch: sends the full profile, including name and avatars, and reads
            // currentUser() separately for each field.
            bridgeManager.callJsWithCallBack(
                functionName = "setUserInfo",
                params = UserInfoParams(
                    guid = AppContext.info.deviceId(),
                    appId = AccountManager.currentUser()?.userId,
                    userId = AccountManager.currentUser()?.realUserId,
                    userName = AccountManager.currentUser()?.userName,
                    avatarString = AccountManager.currentUser()?.avatar,
                    avatarUrl = AccountManager.currentUser()?.avatarInfo?.getMediumUrl(),
                    loginStatus = when {
                        // This branch is entered only when isLoggedIn() was true, so loginStatus
                        // here normally comes out as 1 for a non-formal user or 2 for a formal
                        // one.
                        !AccountManager.isLoggedIn() -> 0  // 未登录
                        !AccountManager.isFormalUser() -> 1  // 已登录但非正式用户
                        else -> 2  // 已登录的正式用户
                    },
                    userMail = AccountManager.currentUser()?.email,
                    userMobile = AccountManager.currentUser()?.phone
                ),
                callback = UserInfoCallback()
            )
        }
        // 用户未登录但 isFormalUser 为真的情况，头像与昵称使用默认值
        else if (AccountManager.isFormalUser()) {
            // Reached when the user is not logged in but isFormalUser() is true. Name and avatar
            // are omitted so the page uses its defaults, and loginStatus evaluates to 0. When both
            // checks are false, no user info is sent at all.
            bridgeManager.callJsWithCallBack(
                functionName = "setUserInfo",
                params = UserInfoParams(
                    guid = AppContext.info.deviceId(),
                    appId = AccountManager.currentUser()?.userId,
                    userId = AccountManager.currentUser()?.realUserId,
                    loginStatus = when {
                        // Here isLoggedIn() was just false, so the first case matches and the
                        // status is 0.
                        !AccountManager.isLoggedIn() -> 0  // 未登录
                        !AccountManager.isFormalUser() -> 1  // 已登录但非正式用户
                        else -> 2  // 已登录的正式用户
                    },
                    userMail = AccountManager.currentUser()?.email,
                    userMobile = AccountManager.currentUser()?.phone
                ),
                callback = ClearUserInfoCallback()
            )
        }
    }

    /**
     * 通用配置回调类
     */
    class CommonConfigCallback : JsCallback<Any> {
        /**
         * Each callback declares Any as its result type, starts with no timeout runnable, and
         * ignores the page's reply, so the pushes are fire-and-forget.
         */
        override val resultType = Any::class
        override var timeoutRunnable: Runnable? = null
        override fun onResult(result: Any?) {}
    }

    /**
     * 网络参数回调类
     */
    class NetParamsCallback : JsCallback<Any> {
        override val resultType = Any::class
        override var timeoutRunnable: Runnable? = null
        override fun onResult(result: Any?) {}
    }

    /**
     * 用户信息回调类
     */
    class UserInfoCallback : JsCallback<Any> {
        override val resultType = Any::class
        override var timeoutRunnable: Runnable? = null
        override fun onResult(result: Any?) {}
    }

    /**
     * 未登录用户信息回调类
     */
    class ClearUserInfoCallback : JsCallback<Any> {
        override val resultType = Any::class
        override var timeoutRunnable: Runnable? = null
        override fun onResult(result: Any?) {}
    }

    /**
     * 登出回调类
     */
    class LogoutCallback : JsCallback<Any> {
        override val resultType = Any::class
        override var timeoutRunnable: Runnable? = null
        /**
         * The logout callback likewise discards the result; the native logout has already happened
         * before the page is notified.
         */
        override fun onResult(result: Any?) {}
    }
}
