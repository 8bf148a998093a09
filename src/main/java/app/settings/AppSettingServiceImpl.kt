package app.settings

import app.praise.PraiseStrategy
import androidx.fragment.app.FragmentManager
import app.setting.provider.ReportDialogArgs
import app.setting.provider.VideoRef
import com.pelneren.moss.business.setting.impl.ui.report.ReportActivity
import report.ReportBottomDialog
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.update.AppUpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import setting.repository.SettingRepository
import app.AppContext
import app.privacy.PrivacyController
import cache.CacheRegistry
import com.pelneren.moss.business.setting.api.bean.AppSetting
import com.weaver.app.ultron.core.setting.IUltronSetting
import config.ConfigStoreProvider
import listener.SettingListener
import network.Configurable
import org.json.JSONObject
import service.ServiceBinding
import service.ServiceLocator
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The settings service: [setting] reads the remote common_config, which the config stores bound in the
 * locator fetch and cache; listeners hear of each new config.
 */
@ServiceBinding(AppSettingService::class)
internal class AppSettingServiceImpl : AppSettingService {
    override val agreed = MutableLiveData(PrivacyController.isGranted())

    override val interceptor: Configurable = NoopAppSettingService.PassThroughInterceptor()

    override val setting: AppSetting = RemoteAppSetting.create()

    private val listeners = CopyOnWriteArrayList<SettingListener>()

    init {
        ServiceLocator.getAll(ConfigStoreProvider::class.java).forEach { CacheRegistry.register(it.createStore()) }
        CacheRegistry.getCache(COMMON_CONFIG)?.run {
            bind(setting)
            bind(object : IUltronSetting {
                override fun update(remoteSettings: JSONObject) = listeners.forEach { it.onSettingChanged(setting) }
            })
        }
    }

    override suspend fun loadSettingsAsync() {
        CacheRegistry.getCache(COMMON_CONFIG)?.refresh()
    }

    override fun reset() {
        agreed.postValue(PrivacyController.isGranted())
    }

    /** Asks the server for the current release; [AppUpdateChecker] shows the update dialog when one is due. */
    override fun checkUpdate(activity: AppCompatActivity, function: ((updated: Boolean) -> Unit)?) {
        activity.lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) { SettingRepository.fetchUpdateInfo() }
            if (resp == null) function?.invoke(false) else AppUpdateChecker.checkUpdate(resp, function)
        }
    }

    /** The report / feedback sheet (the detail page's more menu opens it). */
    override fun showDialog(fragmentManager: FragmentManager, args: ReportDialogArgs) = ReportBottomDialog.show(fragmentManager, args)

    /** The report page for a video (the share panel's report action opens it). */
    override fun launchWebPage(context: Context, args: VideoRef) = ReportActivity.start(context, args)

    override fun launchPrivacyPolicyPage(context: Context, title: String) {
        AppContext.open(context, setting.privacyPolicyUrl)
    }

    override fun launchUserAgreementPage(context: Context, title: String) {
        AppContext.open(context, setting.userAgreementURL)
    }

    override fun openApiApplication(context: Context) {
        AppContext.open(context, setting.apiUrl)
    }

    /** Counts [action] toward the rating prompt, which shows once its rules allow. */
    override fun registerAction(action: SettingAction) = PraiseStrategy.recordAction(action)

    override fun showPraiseDialog(force: Boolean) = PraiseStrategy.maybeShowDialog(force)

    override fun addListener(listener: SettingListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: SettingListener) {
        listeners.remove(listener)
    }

    companion object {
        const val COMMON_CONFIG = "common_config"
    }
}
