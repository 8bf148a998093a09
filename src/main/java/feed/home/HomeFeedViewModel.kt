/*
 * Holds home-screen state built from wallet status LiveData, app settings and account events.
 * userName and displayName are mapped from the wallet ItemSet, and displayName falls back to a
 * default string when logged out or when the name is blank. loginState starts from AccountManager
 * and is then kept current by a listener that is registered in init and removed in onCleared.
 * Entry flags and names are looked up in the settings' generation entry list by CreateType value.
 * refresh re-prepares the creation config and also runs on every VideoCreateEvent, delivered on
 * the main thread.
 */
package feed.home

import account.listener.AccountListener
import account.event.LoginFrom
import account.event.LogoutFrom
import account.model.UserBean
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.account.AccountManager
import app.creation.CreateFlow
import app.generation.CreateType
import app.home.floatview.PageIndicator
import app.paging.StateViewModel
import app.settings.AppSettingService
import app.subscribe.WalletFeature
import app.transactions.model.ItemSet
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.isNotNullOrBlank
import creation.event.VideoCreateEvent
import feed.home.repo.HomeRepo
import creator.config.ProcessingType
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import service.ServiceLocator

class HomeFeedViewModel : StateViewModel() {

    /**
     * This LiveData is shared from the wallet service, and both mapped fields below recompute
     * whenever it emits.
     */
    private val userData: MutableLiveData<ItemSet> = ServiceLocator.getService<WalletFeature>().walletStatusLiveData()

    val userName: LiveData<String> = userData.map {
        it.userName.orEmpty()
    }

    val displayName: LiveData<String> = userData.map {
        if (AccountManager.isLoggedIn() && it.displayName.isNotNullOrBlank()) {
            it.displayName.orEmpty()
        } else {
            ColorUtils.getString(FeedR.StringRes.default_display_name)
        }
    }

    /**
     * These flags are read once, when the ViewModel is built, so settings that change later are
     * not reflected until a new instance is made.
     */
    val hasImageToVideo = ServiceLocator.getService<AppSettingService>().setting.generationEntriesWithNewModelV2.any { it.type == CreateType.I2V.value }
    val hasTextToVideo = ServiceLocator.getService<AppSettingService>().setting.generationEntriesWithNewModelV2.any { it.type == CreateType.T2V.value }
    val hasAudioToImage = ServiceLocator.getService<AppSettingService>().setting.generationEntriesWithNewModelV2.any { it.type == CreateType.A2I.value }

    /**
     * The listener uses postValue, so login changes reported on any thread reach observers on the
     * main thread.
     */
    val loginState: MutableLiveData<Boolean> = MutableLiveData(AccountManager.isLoggedIn())
    /**
     * This is seeded once from HomeRepo, and nothing in this class updates it afterwards.
     */
    val configState: MutableLiveData<Boolean> = MutableLiveData(HomeRepo.showCreditRedDot)

    private val accountListener = object : AccountListener {
        override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
            loginState.postValue(false)
        }

        override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
            loginState.postValue(true)
        }
    }

    init {
        AccountManager.addListener(accountListener)
    }

    override fun onCleared() {
        AccountManager.removeListener(accountListener)
        super.onCleared()
    }

    val videoEntry = PageIndicator(ProcessingType.Video)
    val imageEntry = PageIndicator(ProcessingType.Image)

    override val isEventBusActive: Boolean = true

    fun refresh() {
        ServiceLocator.getService<CreateFlow>().createConfig().prepare()
    }

    fun getEntryName(type: CreateType): String {
        // This returns the first entry whose type matches, or "New" when none does (for example,
        // when the setting list is empty).
        return ServiceLocator.getService<AppSettingService>().setting.generationEntriesWithNewModelV2.find { it.type == type.value }?.name ?: "New"
    }

    fun getAudioToImageName(): String {
        return getEntryName(CreateType.A2I)
    }

    fun getImageToVideoName(): String {
        return getEntryName(CreateType.I2V)
    }

    fun getTextToVideoName(): String {
        return getEntryName(CreateType.T2V)
    }

    fun needsLogin(): Boolean {
        // Missing wallet data counts as needing login, just as a status of 0 does.
        return (userData.value?.status == 0) || userData.value == null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoCreateEvent(event: VideoCreateEvent) {
        refresh()
    }
}
