/*
 * Hosts a ViewPager2 of video detail pages backed by DetailListViewModel, whose factory is built
 * from the VideoDetailArgs in the fragment arguments. Login, routing and dialog hooks are
 * forwarded to an ActivityDelegate, and event parameters come from a FragmentEventParams. Each
 * page selection records the selected video, updates the scroll state and asks for more items near
 * either end. Pager scroll changes are relayed to scrollStateListeners. On view creation the
 * fragment requests the first page, and a deletion event removes the current video, closing the
 * page once no videos remain.
 */
package detail.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.detail.item.VideoDetailItemFragment
import app.paging.BaseFragment
import app.refresh.state.PagingFragment
import app.skeleton.DisplayFlags
import app.refresh.state.ScrollStateListener
import app.ui.LoginConfig
import app.ui.ViewModelHost
import app.video.more.VideoDetailArgs
import args.readArgument
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.ui.viewpager.viewpager2.widget.SafeViewPager2
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.closePage
import detail.binding.DetailPagerBinding
import events.VideoDeleteEvent
import fragment.params.FragmentEventParams
import login.ActivityDelegate
import login.UserApi
import page.parcel.ParentPage
import app.analytics.Analytics
import ui.dialog.BaseDialogFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RefreshState : PagingFragment(), UserApi, ViewModelHost<ParentPage> {

    override val isEventBusEnabled: Boolean = true

    private val commonDelegate: ActivityDelegate = ActivityDelegate()
    override fun eventModel(): ParentPage? = pageDelegate.eventModel()

    private val pageDelegate: FragmentEventParams<ParentPage> = FragmentEventParams()

    override fun BaseDialogFragment.registerListener() {
        // The receiver is rebound so that the delegate's extension runs on the dialog and not on
        // this fragment.
        commonDelegate.run { this@registerListener.registerListener() }
    }

    override fun getHostContext(): Context = commonDelegate.getHostContext()

    override fun BaseActivity.attachActivity() {
        commonDelegate.run { this@attachActivity.attachActivity() }
    }

    override fun attachFragment(fragment: Fragment) {
        pageDelegate.attachFragment(fragment)
    }

    override fun eventParams(): Map<String, Any> = pageDelegate.eventParams()

    override fun pageName(): String = pageName

    override fun BaseFragment.bindRouter() {
        commonDelegate.run { this@bindRouter.bindRouter() }
    }

    override fun checkLogin(config: LoginConfig?, source: String?, action: (Boolean) -> Unit) {
        commonDelegate.checkLogin(config, source, action)
    }

    override val pageName: String
        get() = "entity_detail_page"

    override val pageSource: DisplayFlags = DisplayFlags(
        retryable = true,
        cacheable = true
    )

    override fun getLayoutId(): Int = R.layout.fragment_detail_list

    val isEnableSearch: Boolean
        get() = true

    val isCacheEnabled: Boolean
        get() = true

    /** Told when the pager stops scrolling or starts. */
    val scrollStateListeners = mutableListOf<ScrollStateListener>()

    /**
     * Deferred, so the adapter, which holds a reference back to this fragment, is created only
     * when pagerAdapter is first read.
     */
    private val pagerAdapterLazy = lazy {
        DetailPagerAdapter(this)
    }

    override val binding: DetailPagerBinding?
        get() = super.binding as? DetailPagerBinding

    /**
     * Resolves to this fragment itself. The lambdas below use it both as the store owner and as
     * the source of creation extras.
     */
    private val ownerLazy = lazy(LazyThreadSafetyMode.NONE) {
        this@RefreshState
    }

    /**
     * Requires a VideoDetailArgs in the arguments. Without one, the !! throws when the view model
     * is first created.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val data = requireArguments()
        val detailArgsBundle = data.readArgument<VideoDetailArgs>()!!
        return DetailListViewModel.Factory(detailArgsBundle)
    }

    /**
     * Scoped to this fragment's own ViewModelStore, so the list state is not shared with other
     * fragments.
     */
    private val viewModelLazy = createViewModelLazy(
        DetailListViewModel::class,
        {
            ownerLazy.value.viewModelStore
        },
        {
            val owner = ownerLazy.value
            // Fragment implements HasDefaultViewModelProviderFactory, so the fragment's default
            // extras are passed here, and the Empty branch is a fallback.
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        },
        ::createViewModelFactory
    )

    override val viewModel: DetailListViewModel
        get() = viewModelLazy.value

    var isFirstOpen: Boolean = true

    /**
     * Wires this fragment and the view model into the layout. It uses the view lifecycle so that
     * bound observers stop when the view is destroyed.
     */
    override fun createBinding(inflate: View): DetailPagerBinding {
        val binding = DetailPagerBinding.bind(inflate)
        binding.refreshState = this
        binding.lifecycleOwner = viewLifecycleOwner
        binding.pageState = viewModel
        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = binding
        if (binding != null) {
            binding.viewPager.registerOnPageChangeCallback(object : SafeViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    // Ignores callbacks for positions that the adapter no longer holds, such as
                    // after items have been removed.
                    if (pagerAdapter.items.size <= position || position < 0) return

                    viewModel.selectedVideoId = (pagerAdapter.items[position] as VideoDetailItemFragment.Item).videoId

                    viewModel.scrollState.value?.updatePosition(position)

                    // With 10 items, landing exactly on index 7 calls loadMore. The check uses
                    // equality, so other indexes near the end do not trigger it.
                    if (position == pagerAdapter.itemCount - 3) {
                        viewModel.loadMore()
                    }

                    // Reaching the second page asks for earlier videos, so they can be added
                    // before the user reaches index 0.
                    if (position == 1) {
                        viewModel.loadBefore()
                    }
                }
            })

            // When recyclerView is null, no scroll notifications are sent.
            val recyclerView = binding.viewPager.recyclerView
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Dragging and settling both count as scroll start.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollStateListeners.forEach { it.onIdle() }
                    } else {
                        scrollStateListeners.forEach { it.onScrolling() }
                    }
                }
            })

            // Records the duration under the tti_duration key just before the view is first drawn.
            view.doOnPreDraw {
                Analytics.recordDuration("rd_page_open_result", "tti_duration")
            }
        }

        // These run even when binding is null, and before any load is requested.
        this.bindRouter()
        this.attachFragment(this)

        // Loading is skipped only when the opened item is no longer available. With no item at
        // all, the first page is still requested. Pulling down loads earlier videos (pageSource is
        // cacheable).
        if (viewModel.detailArgs.videoItem?.isAvailable == false) return

        // Requests the first page, and onPageSelected drives later loads in both directions.
        viewModel.loadMore()
    }

    /** Moves on to the next video, when there is one. */
    fun playNext() {
        val pager = binding?.viewPager ?: return
        // At the last item the position stays the same. For example, with 5 items nothing moves
        // from index 4.
        if (pager.currentItem + 1 < pagerAdapter.itemCount) pager.currentItem = pager.currentItem + 1
    }

    val pagerAdapter: DetailPagerAdapter by pagerAdapterLazy

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteEvent(event: VideoDeleteEvent) {
        // Ignores events that arrive once the fragment is no longer alive, because the lookup
        // below uses childFragmentManager.
        if (!FragmentUtils.isAlive(this)) return

        val binding = binding

        // Looks up the current page's fragment by "f" plus its item id. If no fragment matches, or
        // it is not a VideoDetailItemFragment, the event is ignored.
        val itemFragment =
            (binding?.viewPager?.let { childFragmentManager.findFragmentByTag("f" + pagerAdapter.getItemId(it.currentItem)) } as? VideoDetailItemFragment)
                ?: return

        // An empty id stops handling without removing anything.
        val awemeId = itemFragment.resolveTargetId(event).takeIf { it.isNotEmpty() } ?: return

        // The result of removeVideo is checked for emptiness, and an empty result closes the page
        // instead of leaving an empty pager.
        if (viewModel.removeVideo(awemeId).isEmpty()) {
            closePage(this)
        }
    }

    fun reportPageOpen() {
        // Reports only once per fragment instance, and later calls return at once.
        if (!isFirstOpen) return
        isFirstOpen = false
        Analytics.recordDuration("rd_page_open_result", "lcp_duration")
        // If there is no event model, string interpolation makes source_page the text "null".
        Analytics.report("rd_page_open_result", mapOf(
            "page" to pageName,
            "source_page" to "${eventModel()?.pageName}"
        ))

    }
}
