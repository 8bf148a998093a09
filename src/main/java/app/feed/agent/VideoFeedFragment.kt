/*
 * Shows a video feed list whose settings come from the arguments bundle, or VideoFeedConfig(1)
 * when none is given. Before the view model is created, its factory adds the page name and source
 * page from the event host to those settings. One ImpressionManager is shared by both video item
 * binders and gets the recycler view once the view exists. Login checks, dialog listeners,
 * activity attachment and routing go to an ActivityDelegate, and recycler setup goes to a
 * RecyclerDelegate. On tab 1 the feed reloads on login, on logout and when the page becomes
 * visible.
 */
package app.feed.agent

import account.event.LoginFrom
import account.event.LogoutFrom
import account.listener.AccountListener
import feed.recycler.FeedListBinder
import feed.recycler.RecyclerDelegate
import account.model.UserBean
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.account.AccountManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.feed.agent.BannerBinder.BannerItem
import app.paging.BaseFragment
import app.paging.UiState
import app.refresh.state.ListFragment
import app.settings.AppSettingService
import app.ui.LoginConfig
import app.ui.findEventHost
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.ui.activity.BaseActivity
import feed.binding.VideoFeedBinding
import feed.home.TabType
import impression.ImpressionManager
import kotlinx.coroutines.launch
import login.ActivityDelegate
import login.UserApi
import androidx.core.os.bundleOf
import service.ServiceLocator
import com.drakeet.multitype.MultiTypeAdapter
import event.EventModel
import ui.dialog.BaseDialogFragment
import videofeed.VideoFeedConfig

class VideoFeedFragment : ListFragment(), FeedListBinder, UserApi {
    /**
     * Inflated once with no parent and then returned every time as errorView.
     */
    private val placeholderLazy by lazy { createPlaceholderView() }
    private val recyclerDelegate = RecyclerDelegate()
    /**
     * Cached after the first read, so the pageName and sourcePage set in createViewModelFactory
     * show up in every later getFeedConfig call.
     */
    private val feedConfigLazy by lazy { parseFeedConfig() }
    private val adapterLazy by lazy { createAdapter() }
    private val activityDelegate = ActivityDelegate()
    private val pageConfig = UiState.Config(loadingDelay = 100L)
    private val enabled = true

    /**
     * The factory lambda runs only when the view model is first created, which is when the
     * settings get their page fields.
     */
    private val videoFeedModel: VideoFeedModel by viewModels { createViewModelFactory() }

    override val viewModel: VideoFeedModel
        get() = videoFeedModel

    override fun getLayoutId() = FeedR.layout.fragment_video_feed

    override val isLoadingEnabled: Boolean
        get() = enabled

    fun getAdapter() = adapterLazy

    private fun getFeedConfig() = feedConfigLazy

    /**
     * Used by the login, logout and visibility triggers in onViewCreated2.
     */
    private fun reloadFeed() {
        viewModel.refreshData(false)
    }

    private fun createPlaceholderView(): View {
        return LayoutInflater.from(context).inflate(FeedR.layout.video_feed_placeholder, null)
    }

    private fun parseFeedConfig(): VideoFeedConfig {
        // The fallback covers a fragment built without newInstance, or a bundle that lacks the
        // key.
        return arguments?.getParcelable(VIDEO_FEED_CONFIG_KEY) ?: VideoFeedConfig(1)
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val config = getFeedConfig()
        // With no event host, both page fields become empty strings.
        config.pageName = findEventHost()?.pageName() ?: ""
        // A model that is not an EventModel also gives an empty source page.
        config.sourcePage = (findEventHost()?.eventModel() as? EventModel)?.sourcePageName() ?: ""
        return VideoFeedModel.VideoFeedModelFactory(config)
    }

    private fun createAdapter(): ImpressionManager {
        // The same instance goes to both video binders in bindAdapter and receives the recycler
        // view in onViewCreated2.
        return ImpressionManager(this)
    }

    /** Adds the home banners as a feed item; returns false when there are none yet. */
    fun showHomeBanners(): Boolean {
        // takeIf turns an empty list into null, so let is skipped and the call ends at return
        // false.
        ServiceLocator.get(AppSettingService::class.java)
            .setting.homeBannerList.takeIf { it.isNotEmpty() }
            ?.let { images ->
                viewModel.addHeader(BannerItem(images))
                // Returns from showHomeBanners itself, not just from the let lambda.
                return true
            }
        return false
    }

    override fun checkLogin(config: LoginConfig?, from: String?, action: (Boolean) -> Unit) {
        activityDelegate.checkLogin(config, from, action)
    }

    override fun BaseDialogFragment.registerListener() {
        // with(activityDelegate) brings the delegate's member extension into scope so it can be called on
        // this dialog as receiver.
        with(activityDelegate) { this@registerListener.registerListener() }
    }

    override val binding: VideoFeedBinding?
        get() = super.binding as? VideoFeedBinding

    override fun BaseActivity.attachActivity() {
        with(activityDelegate) { this@attachActivity.attachActivity() }
    }

    override fun bindAdapter(adapter: MultiTypeAdapter) {
        adapter.register(AgentVideoItemBinder.AgentVideoItem::class.java, AgentVideoItemBinder(getAdapter()))
        adapter.register(VideoItemBinder.Item::class.java, VideoItemBinder(getAdapter()))
        // Banners are bound without the impression manager, unlike the two video item types.
        adapter.register(BannerItem::class.java, BannerBinder())
    }

    override val loadingConfig: UiState.Config
        get() = pageConfig

    override val errorView: View
        get() = placeholderLazy

    override fun getHostContext() = activityDelegate.getHostContext()

    override fun ListFragment.bindRecyclerView(recyclerView: RecyclerView) {
        with(recyclerDelegate) { this@bindRecyclerView.bindRecyclerView(recyclerView) }
    }

    override fun createBinding(view: View) = VideoFeedBinding.bind(view)

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        bindRouter()

        // On the trending tab, banners missing from the cached settings are shown once the settings have loaded.
        if (viewModel.getConfig().tabId == 1 && viewModel.getConfig().extraInfo == TabType.TRENDING.key && !showHomeBanners()) {
            lifecycleScope.launch {
                ServiceLocator.get(AppSettingService::class.java).loadSettingsAsync()
                // If the loaded list is still empty, this second try adds nothing.
                showHomeBanners()
            }
        }

        // With no binding or recycler view, the impression manager is left without one.
        binding?.recyclerView?.also {
            getAdapter().setRecyclerView(it)
        }

        // Only tab 1 follows account changes and reloads when it becomes visible.
        if (viewModel.getConfig().tabId == 1) {
            val listener = object : AccountListener {
                override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
                    super.onLogin(loginFrom, user)
                    reloadFeed()
                }

                override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
                    super.onLogout(logoutFrom, user)
                    reloadFeed()
                }
            }
            AccountManager.addListener(listener)
            // The listener goes with the page's view, so a closed feed no longer reloads.
            viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) = AccountManager.removeListener(listener)
            })

            // The reload is passed to whenVisible rather than run here.
            whenVisible {
                reloadFeed()
            }
        }
    }

    override fun BaseFragment.bindRouter() {
        with(activityDelegate) { this@bindRouter.bindRouter() }
    }

    companion object {
        /**
         * Shared by newInstance, which writes the bundle, and parseFeedConfig, which reads it.
         */
        const val VIDEO_FEED_CONFIG_KEY = "video_feed_config"

        const val INSERT_IDS_KEY = "insert_ids"

        /**
         * Puts the settings in the arguments so parseFeedConfig can read them back after the
         * fragment is recreated.
         */
        fun newInstance(videoFeedConfig: VideoFeedConfig): VideoFeedFragment {
            return VideoFeedFragment().apply {
                arguments = bundleOf(VIDEO_FEED_CONFIG_KEY to videoFeedConfig)
            }
        }

        const val TAG4 = "VideoFeedFragment"
    }
}
