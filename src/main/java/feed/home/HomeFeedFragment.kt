/*
 * Drives the home feed screen: a tab strip over a ViewPager2 of category pages, plus a function
 * bar whose create, credits, subscribe and search clicks arrive through data binding. On view
 * creation the delegate hooks run first, then the views are built from the cached tab list, and a
 * coroutine fetches fresh tabs that replace the adapter items. A wallet prompt and the CreateFlow
 * release wait until the fragment is idle, then the view model refreshes. EventBus delivers
 * InsertIds on the main thread, and they are forwarded to whichever VideoFeedFragment child is
 * visible.
 */
package feed.home

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import android.os.Parcelable
import androidx.viewbinding.ViewBinding
import app.account.AccountManager
import app.analytics.Event
import app.creation.CreateFlow
import app.feed.agent.VideoFeedFragment
import app.generation.CreateParam2
import app.generation.CreateType
import app.home.floatview.FloatAttach
import app.home.floatview.FloatCallback
import app.home.floatview.FloatHost
import app.home.floatview.HomeFloatViewDelegate
import app.home.floatview.SampleFlags
import app.home.floatview.SampleTemplate
import app.insert.InsertIds
import app.paging.LoadFragment
import app.subscribe.SubscribeParam
import app.subscribe.WalletFeature
import app.ui.ViewModelHost
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.uikit.UiKitUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.doOnPreDraw
import com.pelneren.moss.common.util.isNotNullOrEmpty
import com.pelneren.moss.common.util.setHorizontalPadding
import com.pelneren.moss.common.util.setTopPadding
import com.pelneren.moss.common.util.getStatusBarHeight
import com.pelneren.moss.common.util.toResString
import ext.ActionFeedback
import app.common.util.dp
import feed.binding.FeedDataBinding
import feed.home.repo.HomeRepo
import fragment.params.FragmentEventParams
import home.action.HomeAction
import home.action.HomeActionHandler
import kotlinx.coroutines.launch
import login.ActivityDelegate
import login.UserApi
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import search.SearchRouter
import service.ServiceLocator
import app.analytics.Analytics
import event.EventModel

/**
 * Each delegated interface is backed by a new helper object created with this fragment instance,
 * so no delegate state is shared between fragment instances.
 */
class HomeFeedFragment : LoadFragment(),
    FloatAttach by SampleTemplate(),
    ViewModelHost<EventModel> by FragmentEventParams(),
    FloatCallback by SampleFlags(), UserApi by ActivityDelegate(),
    FloatHost by HomeFloatViewDelegate(),
    HomeActionHandler {

    override fun getLayoutId(): Int = FeedR.layout.feed_home

    override val pageName: String
        get() = "video_home_page"

    override val isEventBusEnabled: Boolean
        get() = true

    /**
     * Null before the binding exists or if it is not a FeedDataBinding, so every view access below
     * bails out on null instead of throwing.
     */
    override val binding: FeedDataBinding?
        get() = super.binding as? FeedDataBinding

    override fun onTick() {
        Event("page_view", mapOf("page" to pageName)).trackWithoutPage()
    }

    /**
     * setupViews must run after the delegate hooks and before the tab fetch, because it creates
     * the lazy tabAdapter from cached tabs that the fetch later overwrites.
     */
    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)

        bindRouter()
        attachFragment(this)
        bindFragment(this)
        setupViews()

        view.doOnPreDraw {
            Analytics.recordDuration("rd_app_launch", "home_show_duration")
            true
        }

        lifecycleScope.launch {
            // A null or empty response leaves the cached tabs in place; otherwise the whole list
            // is swapped and notifyDataSetChanged makes both the pager and the mediator rebuild
            // their tabs.
            val tabs = HomeRepo.fetchHomeTabs()?.tabs
            if (!tabs.isNullOrEmpty()) {
                tabAdapter.items = (tabs.map {
                    // Only the type of the first tag is kept, and it is null when the tab has no
                    // tags.
                    TabPagerAdapter.TabItem(it.tabName, it.tabId, it.tags?.firstOrNull()?.type)
                }.toMutableList())
                tabAdapter.notifyDataSetChanged()
            }
        }

        FragmentUtils.doOnIdle(this) {
            // The prompt opens only for a logged-in user whose current wallet status value equals
            // 0; a LiveData that has not emitted yet gives null and skips it.
            if (AccountManager.isLoggedIn() &&
              ServiceLocator.get(WalletFeature::class.java)
                .walletStatusLiveData()
                .value?.status == 0) {
                ServiceLocator.get(WalletFeature::class.java).launchSubscribePage(context = requireContext(), param = SubscribeParam<Parcelable>(-1, EventModel(pageName), frequencyControl = true))
            }
            // The release runs on every idle callback, whether or not the subscribe page was
            // launched.
            ServiceLocator.get(CreateFlow::class.java).release()
        }
        viewModel.refresh()
    }

    override fun createBinding(view: View): ViewBinding {
        val binding = FeedDataBinding.bind(view)
        // The fragment is passed as the event handler so layout expressions can call the on*Click
        // methods below; the lifecycle owner lets LiveData bindings update.
        binding.setViewModel(viewModel)
        binding.setEventHandler(this)
        binding.lifecycleOwner = this
        return binding
    }

    private fun setupViews() {
        val curBinding = binding ?: return
        // One neighbouring page on each side stays created while the user is on a tab.
        curBinding.viewPager.setOffscreenPageLimit(1)
        curBinding.viewPager.adapter = tabAdapter
        curBinding.tabLayout.setHorizontalPadding(8.dp)
        curBinding.tabLayout.clipToPadding = false
        // 2 is View.OVER_SCROLL_NEVER, so the tab strip shows no overscroll glow.
        curBinding.tabLayout.overScrollMode = 2

        // Connect TabLayout and ViewPager2
        TabLayoutMediator(curBinding.tabLayout, curBinding.viewPager) { tab, position ->
            val tabItem = tabAdapter.items[position]
            tab.text = tabItem.tabName
            // 设置 tab 头部创作等 tip
            tab.customView?.findViewById<TextView>(FeedR.id.feed_tab_badge)?.apply {
                // badgeCount 1, 2 and 3 map to the new, hot and free labels; any other value gives
                // null, which hides the badge. Tabs without a custom view skip this block
                // entirely.
                val badgeText = when (tabItem.badgeCount) {
                    1 -> FeedR.string.feed_tab_badge_new.toResString()
                    2 -> FeedR.string.feed_tab_badge_hot.toResString()
                    3 -> FeedR.string.feed_tab_badge_free.toResString()
                    else -> null
                }
                text = badgeText
                isVisible = badgeText.isNotNullOrEmpty()
                UiKitUtils.setFontWeight(this, 600)
                if (this.isVisible) {
                    // The shader waits for layout because measuredWidth is 0 before measuring; the
                    // gradient then spans the badge width, for example 0 to 60 px for a 60 px
                    // badge, and clamps beyond it.
                    doOnLayout {
                        paint.setShader(
                            LinearGradient(
                                0f, 0f, measuredWidth.toFloat(), 0f,
                                intArrayOf(
                                    Color.parseColor("#FFF9DC"),
                                    Color.parseColor("#FEDCFF"),
                                    Color.parseColor("#D7D1FF")
                                ),
                                floatArrayOf(0f, 0.5f, 1f),
                                Shader.TileMode.CLAMP
                            )
                        )
                    }
                }
            }
        }.attach()

        curBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0 for the reported tab_id.
                val tabId = tabAdapter.items[tab?.getPosition() ?: 0].tabId
                Event("discover_tab_click", mapOf("tab_id" to tabId))
                    .trackFragment(this@HomeFeedFragment)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }


    override val viewModel: HomeFeedViewModel by viewModels()
    /**
     * Built on first access in setupViews from HomeRepo's cached tabs, or from an empty list when
     * nothing is cached.
     */
    val tabAdapter: TabPagerAdapter by lazy {
        val tabs = HomeRepo.homeTabs?.tabs?.map {
            TabPagerAdapter.TabItem(it.tabName, it.tabId, it.tags?.firstOrNull()?.type)
        }?.toMutableList() ?: arrayListOf()
        TabPagerAdapter(this, tabs)
    }

    // 给应用流程标记创作点击
    fun sendFunctionBarEvent(param: CreateParam2, reportClick: Boolean = true) {
        if (reportClick) {
            Event("function_bar_click", mapOf("function" to param.createType.value)).trackFragment(this)
        }
        ServiceLocator.get(CreateFlow::class.java).startNewCreateProcess(param, requireActivity(), EventModel(pageName))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshFeedEvent(event: InsertIds) {
        // Only the first visible VideoFeedFragment child is used; if none is visible the event is
        // dropped without tracking.
        val videoFragment = childFragmentManager.fragments.firstOrNull {
            it.isVisible && it is VideoFeedFragment
        } as? VideoFeedFragment ?: return
        Event("rd_insert_video", mapOf("insert_ids" to event.insertIds.joinToString(",")))
            .trackWithoutPage()
        videoFragment.viewModel.refreshData(false, false, bundleOf("insert_ids" to event.insertIds))
    }

    override fun selectTab(homeAction: HomeAction) {
        // An unknown categoryTabId gives -1 and leaves the page unchanged; a match jumps without a
        // smooth scroll.
        val index = tabAdapter.items.indexOfFirst { it.tabId == homeAction.categoryTabId }
        if (index != -1) binding?.viewPager?.setCurrentItem(index, false)
    }

    companion object {
        fun create(): HomeFeedFragment = HomeFeedFragment()
    }

    //  --------------------------- 首页tab的三个动作 --------------------------------

    fun onTextToVideoClick() {
        // The three create entries differ only in the CreateType they pass: T2V, A2I and I2V.
        ActionFeedback.trigger()
        sendFunctionBarEvent(CreateParam2(CreateType.T2V))
    }
    fun onAvatarClick() {
        ActionFeedback.trigger()
        sendFunctionBarEvent(CreateParam2(CreateType.A2I))
    }
    fun onIntroClick() {
        ActionFeedback.trigger()
        sendFunctionBarEvent(CreateParam2(CreateType.I2V))
    }
    fun onCreditsBarClick() {
        // Returns early when the fragment is not alive, so no event is tracked and no page opens.
        if (!FragmentUtils.isAlive(this)) return

        // The config state and the credit red dot are cleared before the login check, so they stay
        // cleared even if the callback does nothing.
        viewModel.configState.value = false
        HomeRepo.showCreditRedDot = false

        Event("credit_subscription_bar_click", mapOf("bar_clk_type" to "credits")).trackFragment(this)
        // The callback continues only when its argument is true; then a false
        // viewModel.needsLogin() opens the subscribe page, a true one calls trackEvent, and a null
        // context aborts either path.
        checkLogin(from = pageName) { needLogin ->
            if (needLogin.not()) return@checkLogin
            if (!viewModel.needsLogin()) {
                ServiceLocator.get(WalletFeature::class.java).launchSubscribePage(context ?: return@checkLogin, EventModel(pageName))
                return@checkLogin
            }
            ServiceLocator.get(WalletFeature::class.java).trackEvent(context ?: return@checkLogin, EventModel(pageName))
        }
    }
    fun onSearchClick() {
        Event("search_btn_click", mapOf("page" to pageName)).trackWithoutPage()
        ServiceLocator.get(SearchRouter::class.java).openSearch(context ?: return)
    }
    /**
     * Same flow as the credits bar, but without clearing the red dot, and the needsLogin() true
     * branch calls dismissPage instead of trackEvent.
     */
    fun onSubscribeBarClick() {
        if (!FragmentUtils.isAlive(this)) return
        Event("credit_subscription_bar_click", mapOf("bar_clk_type" to "subscribe")).trackFragment(this)
        checkLogin(from = pageName) { needLogin ->
            if (needLogin.not()) return@checkLogin
            if (!viewModel.needsLogin()) {
                ServiceLocator.get(WalletFeature::class.java).launchSubscribePage(context ?: return@checkLogin, EventModel(pageName))
                return@checkLogin
            }
            ServiceLocator.get(WalletFeature::class.java).dismissPage(context ?: return@checkLogin)
        }
    }

    fun fitStatusBar() {
        val layout = binding?.statusBarView ?: return
        // Shifts the status bar view's content below the system status bar by padding its top with
        // that bar's height.
        layout.setTopPadding(getStatusBarHeight(requireContext()))
    }

    fun checkCreditsSubscription() {
        checkLogin(from = pageName) {
        }
    }

}
