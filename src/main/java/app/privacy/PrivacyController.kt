/*
 * Keeps privacy consent and device identifiers in one multi-process MMKV store, and the
 * getXOrEmpty getters return an identifier only while consent is granted. Changes to consent,
 * OAID, DID and the new-device flag are sent to one shared list of ActionListener, and each doOn
 * helper registers a one-shot listener that removes itself on the first matching event. The
 * new-device flag is set through saveDeviceId, which stamps the register time, and cleared once a
 * day has passed, checked on front/back switches and checkNewDeviceOnResume. Android ID and UUID
 * load lazily, and the user agent is fetched on an IO dispatcher with the callback on main.
 */
package app.privacy

import android.app.Activity
import android.provider.Settings
import android.webkit.WebSettings
import app.common.util.AppFrontBackHelper
import com.tencent.mmkv.MMKV
import com.pelneren.moss.common.util.isValid
import app.AppContext
import coroutine.AppDispatchers
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kv.MmkvDelegates
import log.Logger

/**
 * 隐私/设备标识控制器。
 *
 * - 管理用户隐私授权状态（[isGranted] / [grantPermission]）。
 * - 生成或保存并持久化设备标识（UUID，Android ID，DID，AppsFlyer DID）。
 * - 监听广告标识（OAID）变化并提供异步回调。
 * - 在前后台切换时检查并重置“新设备”状态。
 *
 */
object PrivacyController : AppFrontBackHelper.FrontBackListener {

    private const val TAG = "PrivacyController"

    const val NAME = TAG

    /** 是否授予用户隐私权限（默认 `true`，持久化存储）。 */
    private const val KEY_GRANT_USER_PERMISSION = "GRANT_USER_PERMISSION_KEY"

    /** Android ID（延迟生成/持久化）。 */
    private const val KEY_ANDROID_ID = "ANDROID_ID_KEY"

    /** App 维度 UUID（延迟生成/持久化）。 */
    private const val KEY_UUID = "UUID_ID_KEY"

    /** DID（设备 ID，持久化存储）。 */
    private const val KEY_DEVICE_ID = "DEVICE_ID_KEY"

    /** 设备注册时间（ms，持久化存储）。 */
    private const val KEY_DEVICE_REGISTER_TIME = "DEVICE_REGISTER_TIME_KEY"

    /** 是否新设备（1/0，持久化存储）。 */
    private const val KEY_IS_NEW_DEVICE = "IS_NEW_DEVICE_KEY"

    /** 广告标识 OAID（持久化存储）。 */
    private const val KEY_USER_OAID = "USER_OAID_KEY"

    /** AppsFlyer DID（持久化存储）。 */
    private const val KEY_AF_DEVICE_ID = "AF_DEVICE_ID_KEY"

    /**
     * Multi-process mode lets other processes of the app read and write the same values, and every
     * delegate below is backed by this store.
     */
    private val store = MMKV.mmkvWithID(NAME, MMKV.MULTI_PROCESS_MODE)

    /**
     * The default is true, so isGranted returns true until a false value has been stored.
     */
    private var grantUserPermission by MmkvDelegates.createInferredDelegate(store, KEY_GRANT_USER_PERMISSION, true)

    /**
     * Lazy, so the store and Settings lookup happen only on the first getAndroidIdOrEmpty call
     * made while consent is granted.
     */
    private val androidId by lazy { loadAndroidId() }

    private val uuid by lazy { loadUuid() }

    /**
     * Copy-on-write lets the one-shot listeners remove themselves inside forEach without a
     * ConcurrentModificationException, because each loop iterates a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<ActionListener>()

    /** OAID 获取流程是否已结束（结果可能为空）。 */
    private var oaidReady: Boolean = false

    /** 广告标识 OAID（空字符串表示尚未就绪）。 */
    private var oaidProperty by MmkvDelegates.createInferredDelegate(store, KEY_USER_OAID, "")

    /** DID（空字符串表示尚未获取）。 */
    private var deviceIdProperty by MmkvDelegates.createInferredDelegate(store, KEY_DEVICE_ID, "")

    /**
     * 是否新设备（持久化存储）。
     *
     * 1：新设备；0：非新设备。
     */
    private var isNewDeviceProperty by MmkvDelegates.createInferredDelegate(store, KEY_IS_NEW_DEVICE, 0)

    /** 设备注册时间（ms，持久化存储）。 */
    private var deviceRegisterTimeProperty by MmkvDelegates.createInferredDelegate(store, KEY_DEVICE_REGISTER_TIME, 0L)

    /** AppsFlyer DID（持久化存储；空字符串表示尚未获取）。 */
    private var afDidProperty by MmkvDelegates.createInferredDelegate(store, KEY_AF_DEVICE_ID, "")

    /** 1 天（ms）。 */
    private const val ONE_DAY_MILLIS: Long = 24L * 60L * 60L * 1000L

    /** WebView 默认 UA（空字符串表示尚未获取）。 */
    var userAgent: String = ""

    private fun loadAndroidId(): String {
        var id = store.decodeString(KEY_ANDROID_ID)
        if (id.isNullOrBlank()) {
            id = Settings.Secure.getString(AppContext.context.contentResolver, Settings.Secure.ANDROID_ID)
            // Only values 16 to 64 chars long are kept; anything else is stored as an empty
            // string, which is blank on the next process start, so Settings is queried again then.
            if (id.isNullOrBlank() || id.length < 16 || id.length > 64) id = ""
            store.encode(KEY_ANDROID_ID, id)
        }
        return id
    }

    private fun loadUuid(): String {
        var id = store.decodeString(KEY_UUID)
        if (id.isNullOrBlank()) {
            // Gives 32 hex characters; it is persisted once, so the same value returns on later
            // launches until the store is cleared.
            id = UUID.randomUUID().toString().replace("-", "")
            store.encode(KEY_UUID, id)
        }
        return id
    }

    override fun onFront(activity: Activity) {
        resetNewDeviceIfExpired()
    }

    override fun onBack(activity: Activity) {
        resetNewDeviceIfExpired()
    }

    fun addListener(listener: ActionListener) {
        // The check uses equals, so the same instance is not added twice, while each anonymous
        // listener counts as distinct.
        if (listeners.contains(listener)) return
        listeners.add(listener)
    }

    fun removeListener(listener: ActionListener) {
        listeners.remove(listener)
    }

    fun isNewDevice(): Boolean {
        return isNewDeviceProperty == 1
    }

    /**
     * 检查并在过期时重置新设备状态。
     */
    fun checkNewDeviceOnResume() {
        resetNewDeviceIfExpired()
    }

    private fun resetNewDeviceIfExpired() {
        if (!isNewDevice()) return
        // Example: registered at T, a switch at T+23h leaves passed below 86,400,000 and returns;
        // at T+25h the flag drops to 0.
        val passed = System.currentTimeMillis() - deviceRegisterTimeProperty
        if (passed < ONE_DAY_MILLIS) return
        updateNewDeviceState(0)
    }

    private fun updateNewDeviceState(newState: Int) {
        isNewDeviceProperty = newState

        // Only a change to 1 stamps the time, so saving 0 keeps the earlier register time.
        if (newState == 1) {
            deviceRegisterTimeProperty = System.currentTimeMillis()
        }

        // Listeners receive the state just written, as a Boolean.
        listeners.forEach { it.setEnabledState(isNewDevice()) }
    }

    fun getAndroidIdOrEmpty(): String {
        return if (isGranted()) androidId else ""
    }

    fun getUuidOrEmpty(): String {
        return if (isGranted()) uuid else ""
    }

    /** 是否已授权（委托 [grantUserPermission]）。 */
    fun isGranted(): Boolean {
        return grantUserPermission
    }

    fun grantPermission() {
        Logger.d(TAG) { "privacy granted" }
        // The log line runs even when consent is already granted, but onCancel fires only on a
        // false-to-true change.
        if (grantUserPermission) return
        grantUserPermission = true
        listeners.forEach { it.onCancel() }
    }

    fun doOnPrivacyGranted(block: () -> Unit) {
        if (isGranted()) block()
        else addListener(PrivacyGrantedListener(block))
    }

    private class PrivacyGrantedListener(val block: () -> Unit) : ActionListener {
        override fun onCancel() {
            // Removal comes before block so a later grant event cannot run the block a second
            // time.
            removeListener(this)
            block()
        }
    }

    fun getOaidOrEmpty(): String {
        return if (isGranted()) oaidProperty else ""
    }

    /**
     * 等待 OAID 产生后回调。
     *
     * - 若已存在缓存（非空）或获取流程已结束，同步回调一次。
     * - 否则注册监听，待 [onOaidGenerated] 返回后再回调（仅一次）。
     */
    fun doOnOaidReady(block: (String) -> Unit) {
        // oaidReady is not persisted, so in a new process with an empty cache the caller waits for
        // onOaidGenerated.
        if (oaidProperty.isNotEmpty() || oaidReady) {
            block(oaidProperty)
            return
        }

        addListener(object : ActionListener {
            override fun onInput(oaid: String?) {
                removeListener(this)
                block(oaid.orEmpty())
            }
        })
    }

    fun onOaidGenerated(oaid: String?) {
        Logger.d(TAG) { "oaid:$oaid" }
        oaidReady = true
        // Only a valid OAID is cached, yet listeners still get the raw value, which doOnOaidReady
        // turns from null into an empty string.
        if (oaid?.isValid == true) oaidProperty = oaid
        listeners.forEach { it.onInput(oaid) }
    }

    fun getDeviceIdOrEmpty(): String {
        return if (isGranted()) deviceIdProperty else ""
    }

    fun saveDeviceId(deviceId: String, newState: Int) {
        deviceIdProperty = deviceId
        updateNewDeviceState(newState)
        // The new-device state and setEnabledState go out before onItemChosen, so DID listeners
        // see the updated flag.
        listeners.forEach { it.onItemChosen(deviceId, newState) }
    }

    fun saveAppsflyerDid(appsflyerDid: String) {
        afDidProperty = appsflyerDid
    }

    fun getAfDidOrEmpty(): String {
        return if (isGranted()) afDidProperty else ""
    }

    /**
     * 等待 DID 就绪后回调一次。
     *
     * 若 DID 已存在则立即回调（新设备标记为 `false`），否则在 [saveDeviceId] 后回调。
     */
    fun doOnDeviceIdReady(block: (String, Boolean) -> Unit) {
        if (deviceIdProperty.isNotEmpty()) {
            // A cached DID is reported as not new, even if the stored flag is still 1.
            block(deviceIdProperty, false)
            return
        }

        addListener(object : ActionListener {
            override fun onItemChosen(did: String, newDeviceState: Int) {
                removeListener(this)
                block(did, newDeviceState == 1)
            }
        })
    }

    /**
     * 异步获取并缓存 UA（获取失败时为空字符串），然后切换调度器回调 [block]。
     *
     * - UA 已缓存时直接回调。
     */
    fun doOnUserAgentGenerated(block: () -> Unit) {
        if (userAgent.isNotEmpty()) {
            block()
            return
        }

        CoroutineScope(AppDispatchers.io()).launch {
            userAgent = try {
                // The !! turns a null result into an exception, which the catch maps to an empty
                // string, so the next call fetches again.
                WebSettings.getDefaultUserAgent(AppContext.context)!!
            } catch (e: Throwable) {
                ""
            }
            // block runs on the main dispatcher after userAgent has been assigned.
            withContext(AppDispatchers.main()) { block() }
        }
    }
}
