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
import app.common.util.DensityUtils
import app.detail.item.VideoDetailItemFragment
import app.paging.BaseFragment
import app.refresh.state.PagingFragment
import app.skeleton.DisplayFlags
import app.ui.LoginConfig
import app.ui.ViewModelHost
import app.video.more.DetailArgsBundle
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.ui.viewpager.viewpager2.widget.SafeViewPager2
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.ViewUtils
import detail.binding.DetailPagerBinding
import detail.binding.DetailRootBinding
import events.VideoDeleteEvent
import extras.IntentExtras
import fragment.params.FragmentEventParams
import login.ActivityDelegate
import login.UserApi
import page.parcel.ParentPage
import tracking.Analytics
import ui.dialog.BaseDialogFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RefreshState : PagingFragment(), UserApi, ViewModelHost<ParentPage> {

    private val commonDelegate: ActivityDelegate = ActivityDelegate()
    override val detailInfo: ParentPage?
        get() = pageDelegate.detailInfo

    private val pageDelegate: FragmentEventParams<ParentPage> = FragmentEventParams()

    override fun BaseDialogFragment.registerListener() {
        commonDelegate.run { this@registerListener.registerListener() }
    }

    override fun getHostContext(): Context = commonDelegate.getHostContext()

    override fun BaseActivity.attachActivity() {
        commonDelegate.run { this@attachActivity.attachActivity() }
    }

    override fun Fragment.attachFragment() {
        pageDelegate.run { this@attachFragment.attachFragment() }
    }

    override val trackParams: Map<String, Any>
        get() = pageDelegate.trackParams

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

    override val layoutId: Int
        get() = R.layout.fragment_detail_list

    override val isEnableSearch: Boolean
        get() = true

    override val isCacheEnabled: Boolean
        get() = true

    /**
     * Built once on first access. It reads viewLifecycleOwner, so it must not be touched before
     * the fragment's view exists.
     */
    private val rootViewLazy = lazy {
        val binding = DetailRootBinding.inflate(LayoutInflater.from(context))
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        binding.root.setPadding(0, DensityUtils.dp2px(16.0f), 0, DensityUtils.dp2px(16.0f))
        binding.root
    }

    private val pagerAdapterLazy = lazy {
        DetailPagerAdapter(this)
    }

    /**
     * Gives null when there is no binding or it is not a DetailPagerBinding.
     */
    override fun getBinding(): DetailPagerBinding? {
        val binding = super.getBinding()
        if (binding is DetailPagerBinding) {
            return binding
        }
        return null
    }

    override fun getRootView(): View = rootViewLazy.value

    /**
     * The owner is this fragment, so the view model is scoped to this fragment's store.
     */
    private val ownerLazy = lazy(LazyThreadSafetyMode.NONE) {
        this@RefreshState
    }

    /**
     * Runs on first viewModel access. The arguments must hold a DetailArgsBundle, otherwise the !!
     * or the cast throws.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val data = requireArguments()
        val detailArgsBundle = IntentExtras.getArgs(data)!! as DetailArgsBundle
        return DetailListViewModel.Factory(detailArgsBundle)
    }

    private val viewModelLazy = createViewModelLazy(
        DetailListViewModel::class,
        {
            ownerLazy.value.viewModelStore
        },
        {
            val owner = ownerLazy.value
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

    override fun inflateBinding(inflate: View): DetailPagerBinding {
        val binding = DetailPagerBinding.bind(inflate)
        binding.refreshState = this
        binding.lifecycleOwner = viewLifecycleOwner
        binding.pageState = viewModel
        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = getBinding()
        if (binding != null) {
            binding.viewPager.registerOnPageChangeCallback(object : SafeViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    // Ignores positions outside the current item list, for example after items are
                    // removed.
                    if (pagerAdapter.items.size <= position || position < 0) return

                    viewModel.setSelectedVideoId((pagerAdapter.items[position] as VideoDetailItemFragment.VideoItem).getVideoIdValue())

                    viewModel.scrollState.value?.updatePosition(position)

                    // Prefetches on reaching the third-from-last page. With 10 items, selecting
                    // index 7 calls loadMore. The check is exact, so jumping past that index does
                    // not trigger it.
                    if (position == pagerAdapter.itemCount - 3) {
                        viewModel.loadMore()
                    }

                    // Reaching the second page requests earlier items.
                    if (position == 1) {
                        viewModel.loadPrevious()
                    }
                }
            })

            ViewUtils.findRecyclerView(ViewPager2(requireContext()))
            val recyclerView = ViewUtils.getRecyclerView(binding.viewPager)
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // State 0 is RecyclerView's idle state. Dragging and settling both count as
                    // scroll start.
                    if (newState == 0) {
                        listeners2.forEach { it.onScrollIdle() }
                    } else {
                        listeners2.forEach { it.onScrollStart() }
                    }
                }
            })

            // Time-to-interactive is recorded when the view is first about to draw.
            view.doOnPreDraw {
                Analytics.recordDuration("rd_page_open_result", "tti_duration")
            }
        }

        this.bindRouter()
        this.attachFragment()

        val detailArgsBundle = viewModel.detailArgs.entity
        val detailSubjectInfo = detailArgsBundle?.subject
        val detail = detailSubjectInfo?.detail
        // Loading is skipped only when an entity exists but has no subject or detail, or is not
        // loadable. With no entity at all, the first page is still requested.
        if (detailArgsBundle == null || detailSubjectInfo == null || detail == null || !detail.isLoadable) {
            if (viewModel.detailArgs.entity != null) return
        }


        viewModel.loadMore()

        setOnLoadPreviousListener {
            viewModel.loadPrevious()
        }
    }

    val pagerAdapter: DetailPagerAdapter by pagerAdapterLazy

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteEvent(event: VideoDeleteEvent) {
        // Events that arrive after the fragment is no longer alive are ignored.
        if (!FragmentUtils.isAlive(this)) return

        val binding = getBinding()

        val itemFragment =
            (binding?.viewPager?.let { ViewUtils.getCurrentFragment(it, childFragmentManager) } as? VideoDetailItemFragment)
                ?: return

        // An empty id means the event does not concern the current item.
        val awemeId = itemFragment.resolveTitle(event).takeIf { it.isNotEmpty() } ?: return

        // Closes the page once removing the video leaves no items.
        if (viewModel.removeVideo(awemeId).isEmpty()) {
            FragmentUtils.finishPage(this)
        }
    }

    fun reportPageOpen() {
        // Reports only once per fragment instance. source_page becomes the text "null" when
        // detailInfo is null.
        if (!isFirstOpen) return
        isFirstOpen = false
        Analytics.recordDuration("rd_page_open_result", "lcp_duration")
        Analytics.report("rd_page_open_result", mapOf(
            "page" to pageName,
            "source_page" to "${detailInfo?.pageName}"
        ))

    }
}
