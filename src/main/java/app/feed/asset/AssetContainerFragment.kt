/*
 * Hosts the asset library page: a pager whose video tab is always present and whose folder tab
 * appears only when the view model's isDefaultOrCreate() holds. State lives in an activity-scoped
 * AssetFeedModel built from the FeedParams in the activity intent, and the binding, the tabs and
 * the child feeds all read that same model. createBinding builds the tabs, the tab-click tracking
 * and a login listener. Login, EventBus post and create events, and the ActionHook tap all request
 * reloads through refreshFeedIfNeeded, which uses pendingTabSync to merge repeated requests until
 * the fragment is ready. Back handling leaves selection mode first and only finishes the page
 * otherwise.
 */
package app.feed.asset

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBinding
import app.account.AccountManager
import app.analytics.Event
import app.common.util.runOnceOnDestroy
import app.insert.AssetTabChangeEvent
import app.paging.BaseFragment
import app.paging.ContentState
import app.ui.ActionHook
import app.ui.ViewModelHost
import com.pelneren.moss.business.feed.impl.R
import feed.binding.AssetContainerBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.ViewUtils
import app.creation.CreateFlow
import creation.event.VideoCreateEvent
import fragment.params.FragmentEventParams
import feed.asset.contract.ArrangementController
import feed.delegate.FolderListFragment
import account.listener.AccountListener
import login.UserApi
import account.event.LoginFrom
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import videofeed.FeedParams
import app.feed.args.FeedMode
import service.ServiceLocator
import event.EventModel
import account.model.UserBean
import app.video.event.VideoDeleteEvent
import app.video.event.VideoPostEvent

/**
 * 素材库主页面，包含视频 Tab，以及按条件显示的文件夹 Tab。
 */
class AssetContainerFragment : BaseFragment(), ActionHook,
    ArrangementController by feed.asset.contract.ArrangementComponent(),
    ViewModelHost<EventModel> by FragmentEventParams(),
    UserApi by login.ActivityDelegate() {
    /**
     * Read lazily from the hosting activity's intent under "asset_feed_params"; null when the
     * extra is absent, which the model factory, pageName and the video tab all receive as is.
     */
    val assetParams: FeedParams? by lazy {
        FragmentUtils.activityIntent(this).getParcelableExtra<FeedParams>("asset_feed_params")
    }
    /**
     * activityViewModels scopes the model to the activity, so the factory sees assetParams only
     * when the activity has no model yet, and later fragments share the existing instance.
     */
    private val model: AssetFeedModel by activityViewModels {
        AssetFeedModel.ModelFactory(assetParams)
    }
    /**
     * Starts on the video tab; only the tab-selected listener in setupTabs changes it, and
     * reselecting the current tab leaves it untouched.
     */
    val tabSelection = MutableLiveData(SearchHistoryList.Video)

    override val viewModel: AssetFeedModel get() {
        return model
    }

    override val isEventBusEnabled: Boolean = true

    /** A tap on the tab it is already on refreshes the page. */
    override fun execute() = refreshFeedIfNeeded()

    fun onSelectionChanged() = model.updateSelectionCount()

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)

        val context = requireContext()
        ViewUtils.setBackgroundColor(view, context.getColor(R.color.page_background))

        // Runs after the base setup and background so the helpers get a fragment whose view
        // already exists.
        bindFeed(this)
        bindFragment(this)
        initWith(this)
    }

    /**
     * 页面就绪后刷新列表，刷新完成前不重复触发
     */
    override fun refreshFeedIfNeeded() {
        if (FragmentUtils.isUnavailable(this)) {
            return
        }
        // A refresh already waiting on runOnReady absorbs later requests, so two VideoPostEvents
        // arriving before the page is ready still yield one model.refresh(true).
        if (pendingTabSync) {
            return
        }
        // Set before scheduling and cleared inside the callback before refreshing, so a request
        // made during the refresh itself can schedule another.
        pendingTabSync = true
        FragmentUtils.runOnReady(this) {
            pendingTabSync = false
            model.refresh(true)
        }
    }

    override fun pageName(): String {
        // With null params the comparison fails, giving "assets_page".
        return if (assetParams?.feedType == FeedMode.FolderDetail.value) "folder_page" else "assets_page"
    }

    override fun onTick() {
        super.onTick()

        // Fires a page_view event on every tick after the base handling.
        Event("page_view").trackFragment(this)
    }

    override fun shouldIntercept(): Boolean {
        if (FragmentUtils.isUnavailable(this)) {
            return false
        }
        // In selection mode a back press only leaves selection and reports it as handled, so
        // navigateBack returns without finishing.
        if (model.selectionType.value == PageMode.Selection) {
            exitSelection()
            return true
        }
        return super.shouldIntercept()
    }

    override fun eventParams(): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        if (model.pageMode.value == FeedMode.FolderDetail) {
            // Sends an empty folder_id when args or folderName is null.
            params["folder_id"] = model.args?.folderName ?: ""
        }
        // Added only when items are selected; selected videos with ids 5 and 9 give "5,9".
        model.getSelectedItems().takeIf { it.isNotEmpty() }?.let {
            params["entity_id_list"] = it.map { asset ->
                asset.video.value?.id
            }.joinToString(",")
        }
        return params
    }

    override fun createBinding(view: View): ViewBinding {
        return AssetContainerBinding.bind(view).apply {
            viewModel = model
            fragment = this@AssetContainerFragment
            lifecycleOwner = this@AssetContainerFragment
            // Tabs are built while the binding is created, so the adapter reads the model's mode
            // at this moment and the tab set stays fixed afterwards.
            setupTabs()
        }
    }

    override val binding: AssetContainerBinding? get() {
        return super.binding as? AssetContainerBinding
    }

    override fun getLayoutId(): Int = R.layout.asset_container

    private fun AssetContainerBinding.setupTabs() {
        val adapter = AssetTabAdapter(this@AssetContainerFragment)
        // Disables the overscroll effect on the pager's first child view.
        viewPager.getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
        viewPager.adapter = adapter
        // Titles come from the adapter's items by position, so tab order always follows the
        // adapter list.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.setText(adapter.items[position].tab.title)
        }.attach()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                val selectedTab = adapter.items[tab.position].tab
                // clk_tab is "all_media" for the video tab and "all_folders" for any other tab.
                Event("folder_tab_click", mutableMapOf("clk_tab" to if (selectedTab == SearchHistoryList.Video) "all_media" else "all_folders"))
                    .trackFragment(this@AssetContainerFragment)
                tabSelection.value = selectedTab
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        val listener = object : AccountListener {
            override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
                refreshFeedIfNeeded()
            }
        }
        AccountManager.addListener(listener)

        // Removing the listener on destroy stops AccountManager from calling back into a destroyed
        // fragment.
        runOnceOnDestroy {
            AccountManager.removeListener(listener)
        }
    }

    // Waits on the creation progress (createevent.ProcessChangeEvent, not in the first commit):
    // @Subscribe(threadMode = ThreadMode.MAIN)
    // fun onProcessChangeEvent(event: ProcessChangeEvent) {
    //     // Failed events and folder detail pages are ignored.
    //     if (event.success && model.feedType.value != FeedType.FolderDetail) {
    //         model.handleProcessEvent(model, event)
    //         val result = event.result
    //         // The creation flow resumes only for an unfinished result while this page is visible.
    //         if (result != null && !result.isFinished && isResumed && !isHidden) {
    //             ServiceLocator.load(CreateFlow::class.java).createConfig()
    //                 .start()
    //         }
    //     }
    // }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoCreateEvent(event: VideoCreateEvent) {
        // New videos trigger a reload only while content is shown; in any other state the event is
        // dropped.
        if (model.state.value is ContentState) {
            refreshFeedIfNeeded()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteEvent(event: VideoDeleteEvent) {
        // 直接从列表中删除对应视频，而不是触发刷新
        if (model.state.value is ContentState) {
            // Removes only the deleted id from the model's list without reloading.
            model.deleteVideos(listOf(event.id))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPostEvent(event: VideoPostEvent) {
        // Unlike creation, a post triggers a refresh whatever the current state.
        refreshFeedIfNeeded()
    }

    fun toggleFavouriteOnly() {
        if (FragmentUtils.isUnavailable(this)) {
            return
        }
        // Forwards the toggle to every live video feed child; folder children are skipped.
        childFragmentManager.fragments.forEach {
            if (FragmentUtils.isAlive(it) && it is AssetFeedFragment) {
                it.toggleFavouriteOnly()
            }
        }
    }

    fun navigateBack() {
        if (shouldIntercept()) {
            return
        }
        FragmentUtils.finish(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAssetTabChangeEvent(event: AssetTabChangeEvent) {
        if (FragmentUtils.isUnavailable(this)) {
            return
        }
        // Only the default mode reacts: it jumps to the first page and resets the first video feed
        // child's filter to All.
        if (model.pageMode.value == FeedMode.Default) {
            val viewPager = binding?.viewPager
            if (viewPager != null) {
                viewPager.setCurrentItem(0)
                // Returns null when no video feed child has been created yet, in which case only
                // the page switch happens.
                val assetFeedFragment = childFragmentManager.fragments.find { it is AssetFeedFragment } as? AssetFeedFragment
                if (assetFeedFragment != null && FragmentUtils.isAlive(assetFeedFragment)) {
                    assetFeedFragment.selectFilter(
                        FolderScope.All
                    )
                }
            }
        }
    }

    /**
     * Guard owned by refreshFeedIfNeeded; true only while a refresh waits on runOnReady.
     */
    private var pendingTabSync = false

    fun refreshChildFeeds() {
        if (FragmentUtils.isUnavailable(this)) {
            return
        }
        childFragmentManager.fragments.forEach {
            if (!FragmentUtils.isAlive(it)) {
                return@forEach
            }
            // Only folder list children receive createFolder; video feed children are left
            // untouched.
            if (it is FolderListFragment) {
                it.createFolder()
            }
        }
    }
}
