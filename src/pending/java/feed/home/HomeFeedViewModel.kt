package feed.home

import account.listener.AccountListener
import account.event.LoginFrom
import account.event.LogoutFrom
import account.model.UserBean
import androidx.lifecycle.LiveData
import androidx.lifecycle.d0_2
import androidx.lifecycle.map
import app.account.AccountManager
import app.AppContext
import app.creation.CreateFlow
import app.generation.CreateType
import app.home.floatview.PageIndicator
import app.paging.StateViewModel
import app.settings.AppSettingService
import app.subscribe.WalletFeature
import app.transactions.model.ItemSet
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.isValidText
import creation.event.VideoCreateEvent
import feed.home.repo.HomeRepo
import media.MediaType
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import service.ServiceLocator

internal class HomeFeedViewModel : StateViewModel() {

    private val userData: d0_2<ItemSet> = ServiceLocator.getService<WalletFeature>().walletStatusLiveData

    val userName: LiveData<String> = userData.map {
        it.getUserName()
    }

    val displayName: LiveData<String> = userData.map {
        // Falls back to the default name when AppContext reports not enabled or the stored name is
        // not valid text.
        if (AppContext.get().isEnabled && it.displayName.isValidText()) {
            it.displayName
        } else {
            ColorUtils.getString(FeedR.StringRes.default_display_name)
        }
    }

    /**
     * These three flags are read once at construction, so later setting changes are not reflected.
     * getEntryName re-reads the settings on every call.
     */
    val hasImageToVideo = ServiceLocator.getService<AppSettingService>().setting.getGenerationEntriesWithNewModelV2().any { it.type == CreateType.I2V.value }
    val hasTextToVideo = ServiceLocator.getService<AppSettingService>().setting.getGenerationEntriesWithNewModelV2().any { it.type == CreateType.T2V.value }
    val hasAudioToImage = ServiceLocator.getService<AppSettingService>().setting.getGenerationEntriesWithNewModelV2().any { it.type == CreateType.A2I.value }

    /**
     * Starts from the state at construction. After that, only the account listener below updates
     * it.
     */
    val loginState: d0_2<Boolean> = d0_2(AppContext.get().isEnabled)
    val configState: d0_2<Boolean> = d0_2(HomeRepo.instance.showCreditRedDot2)

    init {
        AccountManager.instance.addListener(object : AccountListener {
            override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
                loginState.o(false)
            }

            override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
                loginState.o(true)
            }
        })
    }

    val videoEntry = PageIndicator(MediaType.Video)
    val imageEntry = PageIndicator(MediaType.Image)

    /**
     * Must stay true for onVideoCreateEvent to be delivered, on the main thread.
     */
    override fun isEventBusActive() = true

    fun refresh() {
        ServiceLocator.getService<CreateFlow>().createConfig().prepare()
    }

    fun getEntryName(type: CreateType): String {
        // Returns "New" when the settings list has no entry of that type.
        return ServiceLocator.getService<AppSettingService>().setting.getGenerationEntriesWithNewModelV2().find { it.type == type.value }?.name ?: "New"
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
        // A missing wallet status and a status of 0 both count as needing login.
        return (userData.value?.status == 0) || userData.value == null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoCreateEvent(event: VideoCreateEvent) {
        refresh()
    }
}
