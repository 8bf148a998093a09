/*
 * Hosts the home screen's bottom tab bar and the child fragment shown for each tab. HomeViewModel
 * is shared with the activity and holds the fixed tab list and the selected tab. The fragment
 * builds one TabView per tab model, inflates their items into the tab container, and routes tab
 * clicks, logout, back presses away from the first tab and incoming HomeActions through selectTab.
 * selectTab runs a login check when the tab needs one. handleTabClick then acts by tab type: it
 * asks the subscribe check first, switches the child fragment, or starts the creation flow,
 * logging tabbar_click events along the way. On resume it also loads app settings and shows the
 * privacy, agreement and update prompts in order.
 */
package home.ui

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding

import app.account.AccountManager
import account.event.LoginFrom
import account.event.LogoutFrom
import app.analytics.Event
import app.common.util.MainHandler
import app.common.util.update
import app.creation.CreateFlow
import ui.dialog.BaseDialogFragment
import event.EventModel
import app.paging.BaseFragment
import app.paging.BaseViewModel
import app.settings.AppSettingService
import androidx.appcompat.app.AppCompatActivity
import account.listener.AccountListener
import app.subscribe.SubscribeCheck
import app.subscribe.SubscribeCheckHost
import app.ui.LoginConfig
import app.ui.ViewModelHost
import account.model.UserBean
import com.pelneren.moss.business.home.impl.R
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.ViewUtils
import fragment.params.FragmentEventParams
import home.action.HomeAction
import home.action.HomeActionHandler
import home.databinding.HomeBinding
import home.tab.AssetsTab
import home.tab.BaseTab
import home.tab.CreateTabItem
import home.tab.HomeTab
import home.tab.MeTab
import home.tab.SubscribeTab
import home.tab.setPressFeedback
import home.tab.TabContract
import home.tab.TabController
import home.tab.createTabView
import kotlinx.coroutines.launch
import log.Logger
import login.ActivityDelegate
import login.UserApi
import service.ServiceLocator

/**
 * Implements UserApi, SubscribeCheckHost and ViewModelHost by forwarding to three delegates, and
 * listens to AccountManager while its view exists.
 */
class HomeFragment : BaseFragment(), UserApi,
    SubscribeCheckHost,
    ViewModelHost<EventModel>, AccountListener {
    /**
     * Backs router binding, activity attachment, dialog listeners and checkLogin. The login
     * callback reports whether the user went on, and runIfConfirmed turns that into running or
     * dropping the action.
     */
    private val activityDelegate = ActivityDelegate()
    /**
     * Backs sendEvent, which gates SubscribeTab, plus the host context and the lifecycle hooks.
     */
    private val subscribeDelegate = SubscribeCheck()
    /**
     * attachFragment(this) in onViewCreated2 hands it this fragment, and eventModel and
     * eventParams are read from it.
     */
    private val pageDelegate = FragmentEventParams<EventModel>()
    override val pageName: String = "video_home_page"
    /**
     * Index of the tab whose fragment is shown. It stays -1 until the first switchFragment
     * commits, so setTabSelected(-1, false) finds no tab and does nothing, and a back press in
     * that state selects tab 0 instead of showing the exit hint.
     */
    private var currentIndex = -1

    companion object {
        const val TAG = "HomeFragment"

        fun create(): HomeFragment = HomeFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment
    }

    override fun BaseActivity.attachActivity() {
        with(activityDelegate) { this@attachActivity.attachActivity() }
    }

    override fun addObserver(dialog: BaseDialogFragment) {
        subscribeDelegate.addObserver(dialog)
    }

    override fun bindActivityLifecycle(activity: BaseActivity) {
        subscribeDelegate.bindActivityLifecycle(activity)
    }

    override fun BaseDialogFragment.registerListener() {
        with(activityDelegate) { this@registerListener.registerListener() }
    }

    override fun attachFragment(fragment: Fragment) {
        pageDelegate.attachFragment(fragment)
    }

    override fun eventModel(): EventModel? = pageDelegate.eventModel()

    override fun eventParams(): Map<String, Any> = pageDelegate.eventParams()

    /**
     * Null when the base binding is missing or is not a HomeBinding, in which case initTabs adds
     * no tab items.
     */
    fun getBinding(): HomeBinding? = binding as? HomeBinding

    /**
     * True for 3 seconds after the first back press on tab 0; resetClickLock clears it.
     */
    private var exitPending: Boolean = false

    private val resetClickLock = Runnable {
        exitPending = false
    }

    /**
     * Tab to select when the view is built. It stays 0 unless the activity intent carries a
     * HomeAction whose tab key matches a tab.
     */
    private var initialTabIndex: Int = 0

    /**
     * Shared with the activity, so the tab models, which are the keys into tabFragments, stay the
     * same objects when this view is rebuilt.
     */
    override val viewModel: HomeViewModel by activityViewModels()

    /**
     * Maps each tab model to its TabView. Views that are also a TabController supply the tab's
     * child fragment; the others only draw the tab bar item.
     */
    private val tabFragments: MutableMap<TabContract.TabModel, TabContract.TabView> = mutableMapOf()

    /**
     * The delegates get this fragment before initViews, which already selects a tab and may track
     * events, and the settings work waits for onResume.
     */
    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        bindRouter()
        attachLifecycle(this)
        attachFragment(this)
        initViews()
        AccountManager.addListener(this)
        FragmentUtils.runOnResume(this) {
            refreshOnCreate()
        }
    }

    /**
     * Undoes the addListener in onViewCreated2 before the view goes away.
     */
    override fun onDestroyView() {
        AccountManager.removeListener(this)
        super.onDestroyView()
    }

    /**
     * With tabs Home, Assets, Create, Subscribe and Me, a key matching MeTab's gives 4. An unknown
     * key gives -1 and leaves initialTabIndex at 0. This must run before
     * selectTab(initialTabIndex) in initViews.
     */
    private fun applyHomeAction() {
        FragmentUtils.activityIntent(this).getParcelableExtra<HomeAction>("INTENT_HOME_ACTION_KEY")?.let {
            val selectedTabIndex = viewModel.indexOfTab(it.tab).takeIf { index -> index > -1 }
            if (selectedTabIndex != null) {
                initialTabIndex = selectedTabIndex
            }
        }
    }

    private fun updateBadge(assetsTab: AssetsTab, count: Int?) {
        assetsTab.count.update(count)
    }

    override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
        super.onLogin(loginFrom, user)
    }

    /**
     * Returns to tab 0, HomeTab, on every logout, whatever tab was shown.
     */
    override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
        selectTab(0)
    }

    /**
     * Preloads settings at once, then loads them in a lifecycle coroutine before the prompts
     * below.
     */
    private fun refreshOnCreate() {
        ServiceLocator.get(AppSettingService::class.java).preload()

        lifecycleScope.launch {
            ServiceLocator.get(AppSettingService::class.java).loadSettingsAsync()
            // The fragment is checked again before each prompt, because the launched work may
            // still run after the fragment is no longer alive.
            if (FragmentUtils.isAlive(this@HomeFragment)) {
                ServiceLocator.get(AppSettingService::class.java).showPrivacyDialog(childFragmentManager)
            }
            if (FragmentUtils.isAlive(this@HomeFragment)) {
                ServiceLocator.get(AppSettingService::class.java).showAgreementAsync(childFragmentManager)
            }
            // The update check runs with the home page's start, once the settings are loaded.
            (activity as? AppCompatActivity)?.takeIf { FragmentUtils.isAlive(this@HomeFragment) }?.let {
                ServiceLocator.get(AppSettingService::class.java).checkUpdate(it)
            }
        }
    }

    override fun BaseFragment.bindRouter() {
        with(activityDelegate) { this@bindRouter.bindRouter() }
    }

    override fun getHostContext(): Context {
        return subscribeDelegate.getHostContext()
    }

    override fun attachLifecycle(fragment: BaseFragment) {
        subscribeDelegate.attachLifecycle(fragment)
    }

    override fun pageName(): String = pageName

    override fun sendEvent(eventModel: EventModel, action: (Boolean) -> Unit) {
        subscribeDelegate.sendEvent(eventModel, action)
    }

    /**
     * Returns true to consume a back press. First, the fragment of the current non-first tab may
     * handle it itself, but only if its TabView is a TabController and the fragment is a live
     * BaseFragment.
     */
    override fun shouldIntercept(): Boolean {
        if (currentIndex != 0 && viewModel.getTabAt(currentIndex)?.let {
                tabFragments[it]
            }.let { if (it is TabController) (it.getOrCreateFragment() as? BaseFragment) else null }
                .let { it != null && FragmentUtils.isAlive(it) && it.shouldIntercept() }) {
            return true
        }

        // Otherwise a back press away from tab 0 goes to tab 0 instead of leaving.
        if (currentIndex != 0) {
            selectTab(0)
            return true
        }

        // The first back press only shows a hint; a second one within 3 seconds leaves.
        if (!exitPending) {
            ColorUtils.showToast(R.string.home_press_again_to_exit)
            exitPending = true
            MainHandler.get().postDelayed(resetClickLock, 3000L)
            return true
        }
        // A second press inside the window leaves the decision to the base fragment.
        return super.shouldIntercept()
    }

    override fun checkLogin(config: LoginConfig?, from: String?, action: (Boolean) -> Unit) {
        activityDelegate.checkLogin(config, from, action)
    }

    override fun createBinding(view: View): ViewBinding = HomeBinding.bind(view)

    /**
     * An unknown key gives index -1, so getTabAt returns null and selectTab does nothing. The
     * child HomeActionHandler fragments still receive the action.
     */
    fun dispatchHomeAction(homeAction: HomeAction) {
        val index = viewModel.indexOfTab(homeAction.tab)
        selectTab(index)
        childFragmentManager.fragments.forEach {
            if (it is HomeActionHandler) {
                it.selectTab(homeAction)
            }
        }
    }

    /**
     * A cancelled login (false) drops the tab change.
     */
    private fun runIfConfirmed(block: () -> Unit, confirmed: Boolean) {
        if (confirmed) {
            block()
        }
    }

    fun initViews() {
        // Rebuilt on each view creation; entries for the same models replace those from the
        // previous view.
        viewModel.getTabs().forEach { tab ->
            tabFragments[tab] = tab.createTabView()
        }
        initTabs()
        ColorUtils.runSafely { applyHomeAction() }
        // post = true marks an automatic selection, so handleTabClick sends no tabbar_click event.
        selectTab(initialTabIndex, post = true)
        // The badge follows the creation flow's unread count for as long as the view lives;
        // selecting AssetsTab marks the count read in handleTabClick.
        viewModel.getTabs().filterIsInstance<AssetsTab>().firstOrNull()?.let {
            ServiceLocator.get(CreateFlow::class.java).createConfig().unreadCount()
                .observe(viewLifecycleOwner) { count -> updateBadge(it, count) }
        }
    }

    fun initTabs() {
        val tabs = viewModel.getTabs()
        getBinding()?.tabContainer?.apply {
            for (i in tabs.indices) {
                val model = tabs[i]
                // A tab without a TabView, or whose createView returns null, gets no item in the
                // bar.
                tabFragments[tabs[i]]?.let { tabView ->
                    val view = tabView.createView(layoutInflater, this) ?: return@let
                    tabView.bind(model)
                    view.setOnClickListener {
                        // One shared click lock blocks further taps for 500 ms.
                        if (ViewUtils.canClick()) {
                            ViewUtils.setCanClick(false)
                            MainHandler.get().postDelayed({ ViewUtils.setCanClick(true) }, 500)
                            selectTab(tabs.indexOf(model))
                        }
                    }
                    view.setPressFeedback()
                    // Width 0 with weight 1 gives each item an equal share of the row; the height
                    // of -1 is MATCH_PARENT.
                    addView(view, LinearLayout.LayoutParams(0, -1, 1f))
                    // The host is attached only after the item is in the container.
                    tabFragments[tabs[i]]?.attachHost(this@HomeFragment)
                }
            }
        }
    }

    /**
     * Out-of-range indexes, including -1 from indexOfTab, return without any effect.
     */
    fun selectTab(index: Int, post: Boolean = false) {
        val model = viewModel.getTabAt(index) ?: return
        runWithLoginCheck(model) { handleTabClick(index, model, post) }
    }

    /**
     * The login check is named after the selected tab's page, or an empty string before any
     * switch.
     */
    fun runWithLoginCheck(model: TabContract.TabModel, action: () -> Unit) {
        if (model.isLoginRequired && !AccountManager.isLoggedIn()) {
            checkLogin(from = viewModel.getSelectedTab()?.let { getPageName(it) } ?: "") {
                runIfConfirmed(action, it)
            }
        } else {
            action.invoke()
        }
    }

    private fun handleTabClick(index: Int, model: TabContract.TabModel, post: Boolean) {
        // This branch handles a tap on a different tab; the else branch handles a re-tap of the
        // current one.
        if (currentIndex != index) {
            when (model) {
                is SubscribeTab -> {
                    // SubscribeTab switches only after the subscribe check reports true, and its
                    // click event is logged then in handleTabResult.
                    sendEvent(EventModel("home")) { login ->
                        handleTabResult(post, model, index, login)
                    }
                }

                is BaseTab -> {
                    // page records the tab being left, since setSelectedTab only runs later in
                    // switchFragment. clk_type 1 means a switch to another tab.
                    if (!post) Event(
                        "tabbar_click", mapOf(
                            "tabbar_mode" to getTabMode(model),
                            "page" to (viewModel.getSelectedTab()?.let { getPageName(it) }
                                ?: ""),
                            "clk_type" to 1
                        )
                    ).trackWithoutPage()

                    if (model is AssetsTab) {
                        ServiceLocator.get(CreateFlow::class.java).createConfig().markRead()
                    }
                    switchFragment(index, model)
                }

                is CreateTabItem -> {
                    if (!post) Event(
                        "tabbar_click", mapOf(
                            "tabbar_mode" to getTabMode(model),
                            "page" to (viewModel.getSelectedTab()?.let { getPageName(it) }
                                ?: ""),
                            "clk_type" to 1
                        )
                    ).trackWithoutPage()
                    // The create item starts the creation flow without switching fragments, so
                    // currentIndex and the selected tab stay unchanged.
                    ServiceLocator.get(CreateFlow::class.java).initialize(
                        requireContext(),
                        EventModel(viewModel.getSelectedTab()?.let { getPageName(it) } ?: "")
                    )
                }
            }
        } else {
            // clk_type 2 means a re-tap of the shown tab, whose TabView gets setActive(true)
            // again.
            if (!post) Event(
                "tabbar_click", mapOf(
                    "tabbar_mode" to getTabMode(model),
                    "page" to (viewModel.getSelectedTab()?.let { getPageName(it) } ?: ""),
                    "clk_type" to 2
                )
            ).trackWithoutPage()
            tabFragments[model]?.setActive(true)
        }
    }

    /**
     * Reached only from the SubscribeTab branch. It casts the model to BaseTab for switchFragment,
     * and a false result leaves the current tab in place.
     */
    private fun handleTabResult(
        post: Boolean,
        model: TabContract.TabModel,
        index: Int,
        login: Boolean
    ) {
        if (login) {
            if (!post) Event(
                "tabbar_click", mapOf(
                    "tabbar_mode" to getTabMode(model),
                    "page" to (viewModel.getSelectedTab()?.let { getPageName(it) }
                        ?: ""),
                    "clk_type" to 1
                )
            ).trackWithoutPage()
            switchFragment(index, model as BaseTab)
        }
    }

    /**
     * Returns the live map itself, so rebuilds in initViews show through.
     */
    fun getTabFragments(): Map<TabContract.TabModel, TabContract.TabView> = tabFragments

    fun logTabSelected(tab: TabContract.TabModel) {
        Logger.info(TAG) { "onCurrentTabChanged ${tab.key}" }
    }

    /**
     * SubscribeTab, like any unlisted type, maps to an empty string here and in getPageName.
     */
    fun getTabMode(model: TabContract.TabModel): String {
        return when (model) {
            is HomeTab -> "home"
            is AssetsTab -> "assets"
            is MeTab -> "me"
            is CreateTabItem -> "create"
            else -> ""
        }
    }

    fun getPageName(model: TabContract.TabModel): String {
        // CreateTabItem shares assets_page with AssetsTab.
        return when (model) {
            is HomeTab -> "video_home_page"
            is AssetsTab -> "assets_page"
            is MeTab -> "me_page"
            is CreateTabItem -> "assets_page"
            else -> ""
        }
    }

    private fun setTabSelected(index: Int, selected: Boolean) {
        viewModel.getTabAt(index)?.let { model ->
            tabFragments[model]?.setActive(selected)
        }
    }

    /**
     * The parameter currentIndex is the new tab, while this.currentIndex still holds the old one
     * until after the commit. That is why the old TabView is turned off and the new one on first.
     */
    fun switchFragment(currentIndex: Int, model: BaseTab) {
        try {
            setTabSelected(this.currentIndex, false)
            setTabSelected(currentIndex, true)

            // Each tab's fragment is tagged with its model key, so it is found again on a later
            // switch instead of being created anew.
            val tag = model.key
            val find: Fragment? = childFragmentManager.findFragmentByTag(tag)
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            // Hides every other added tab fragment, so only the selected one is visible after the
            // commit.
            for (i in viewModel.getTabs().indices) {
                val tabModel = viewModel.getTabAt(i) ?: continue
                if (currentIndex == i) {
                    continue
                }
                val f: Fragment? = childFragmentManager.findFragmentByTag(tabModel.key)
                if (f != null && f.isAdded) {
                    transaction.hide(f)
                }
            }

            var fragment = find
            if (fragment == null) {
                // A tab whose TabView is not a TabController returns here without committing, and
                // currentIndex keeps its old value.
                val domain: TabController = tabFragments[model] as? TabController ?: return
                fragment = domain.getOrCreateFragment()
                transaction.add(
                    R.id.home_fragment_container,
                    fragment,
                    tag
                )
            }
            transaction.show(fragment)
            // Logout switches tabs while the page may be stopped under another one.
            transaction.commitAllowingStateLoss()
            // Selection state changes only after the commit, and not at all when an exception is
            // caught below.
            this.currentIndex = currentIndex
            viewModel.setSelectedTab(model)
            logTabSelected(model)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class HomeViewModel : BaseViewModel() {

        /**
         * This order fixes every index used above: 0 HomeTab, 1 AssetsTab, 2 CreateTabItem, 3
         * SubscribeTab, 4 MeTab.
         */
        private val tabs = listOf<TabContract.TabModel>(
            HomeTab(),
            AssetsTab(),
            CreateTabItem(),
            SubscribeTab(),
            MeTab()
        )

        /**
         * Set only by switchFragment; it is read as the page being left for analytics and login
         * checks.
         */
        private var selectedTab: TabContract.TabModel? = null

        fun getSelectedTab(): TabContract.TabModel? = selectedTab

        fun getTabAt(index: Int): TabContract.TabModel? = tabs.getOrNull(index)

        fun getTabs(): List<TabContract.TabModel> = tabs

        fun setSelectedTab(model: TabContract.TabModel?) {
            selectedTab = model
        }

        /**
         * Returns the first tab whose key equals targetKey, or -1 for an empty key or no match.
         */
        fun indexOfTab(targetKey: String): Int {
            if (tabs.isEmpty() || TextUtils.isEmpty(targetKey)) {
                return -1
            }
            tabs.forEachIndexed { index, model ->
                if (TextUtils.equals(targetKey, model.key)) {
                    return index
                }
            }
            return -1
        }

        class ViewModelFactory : ViewModelProvider.Factory {
            /**
             * Builds a new HomeViewModel whatever modelClass asks for.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return HomeViewModel() as T
            }
        }
    }
}
