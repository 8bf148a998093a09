/*
 * Supplies a do-nothing AppSettingService bound through ServiceBinding2: the members it must
 * implement do nothing, agreement starts as false, and network interception passes each request
 * through unchanged.
 */
package app.settings

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.pelneren.moss.business.setting.api.bean.AppSettingNoop
import okhttp3.Interceptor
import okhttp3.Response
import service.ServiceBinding2
import network.Configurable

@ServiceBinding2(AppSettingService::class)
internal class NoopAppSettingService : AppSettingService {

    override fun reset() {}

    override fun checkUpdate(activity: AppCompatActivity, function: ((updated: Boolean) -> Unit)?) {}

    override fun launchUserAgreementPage(context: Context, title: String) {}

    override fun launchPrivacyPolicyPage(context: Context, title: String) {}

    /**
     * Agreement stays false unless a caller sets it, since nothing here writes to it.
     */
    override val agreed = MutableLiveData(false)

    /**
     * Each read builds a fresh PassThroughInterceptor, and setting below likewise builds a fresh
     * AppSettingNoop on each read.
     */
    override val interceptor: Configurable
        get() = PassThroughInterceptor()

    override val setting: AppSettingNoop
        get() = AppSettingNoop()

    class PassThroughInterceptor : Configurable {
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request())
        }
    }
}
