package app.settings

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.setting.provider.ReportDialogArgs
import app.setting.provider.VideoRef
import listener.SettingListener
import com.pelneren.moss.business.setting.api.bean.AppSetting
import com.pelneren.moss.common.util.getString
import network.Configurable

/**
 * App 设置服务
 */
interface AppSettingService {
    /**
     * Implementations must supply these three values, plus reset, checkUpdate,
     * launchPrivacyPolicyPage and launchUserAgreementPage. Every other function defaults to doing
     * nothing.
     */
    val agreed: MutableLiveData<Boolean>
    val interceptor: Configurable
    val setting: AppSetting

    /**
     * By default this returns at once and loads nothing, so setting keeps whatever the
     * implementation already holds.
     */
    suspend fun loadSettingsAsync() {}

    /** Starts loading what the settings pages need before they are opened. */
    fun preload() {}


    /**
     * reset setting
     */
    fun reset()

    /**
     * 启动服务时候触发
     */
    fun initialize(context: Context) {}

    /**
     * 确认同意某些权限，进行初始化
     */
    fun preInit(context: Context?) {}

    /**
     * 检查更新.
     *
     * @param activity 用于检查更新时需要弹出对话框.
     * @param function 检查到更新回调.
     */
    fun checkUpdate(activity: AppCompatActivity, function: ((updated: Boolean) -> Unit)? = null)

    /**
     * 显示隐私弹窗
     */
    fun showPrivacyDialog(fragmentManager: FragmentManager) {}

    /**
     * 显示隐私弹窗
     */
    suspend fun showPrivacyAsync(fragmentManager: FragmentManager) {}

    /**
     * 显示用户协议
     */
    suspend fun showAgreementAsync(fragmentManager: FragmentManager) {}

    /**
     * 显示应用内评分对话框
     */
    fun showPraiseDialog(force: Boolean = false) {}

    /**
     * report
     */
    fun showDialog(fragmentManager: FragmentManager, args: ReportDialogArgs) {}

    /**
     * 启动内置 WebView 浏览内容
     */
    fun launchWebPage(context: Context, args: VideoRef) {}

    /**
     * 启动内置 WebView 浏览隐私说明
     */
    fun launchThirdPartInfoPage(context: Context, title: String = getString(R.string.third_part_info_title)) {}

    /**
     * 启动内置 WebView 浏览个人信息收集
     */
    fun launchPersonalInfoPage(context: Context, title: String = getString(R.string.personal_info_title)) {}

    /**
     * 启动内置 WebView 浏览隐私协议
     */
    fun launchPrivacyPolicyPage(context: Context, title: String = getString(R.string.privacy_policy_title))

    /**
     * 启动内置 WebView 浏览服务协议
     */
    fun launchServerAgreementPage(context: Context, title: String = getString(R.string.server_agreement_title)) {}

    /**
     * 启动内置 WebView 浏览用户协议
     */
    fun launchUserAgreementPage(context: Context, title: String = getString(R.string.user_agreement_title))

    /** Opens the API application page. */
    fun openApiApplication(context: Context) {}

    /**
     * 应用恢复时候触发
     */
    fun resume(context: Context) {}

    /**
     * The defaults drop the action or listener, so nothing is kept or notified and removal has no
     * effect unless an implementation overrides all three.
     */
    fun registerAction(action: SettingAction) {}

    fun addListener(listener: SettingListener) {}

    fun removeListener(listener: SettingListener) {}
}
