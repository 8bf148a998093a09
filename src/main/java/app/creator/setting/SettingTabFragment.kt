/*
 * Shows the resolution, duration and speed options for video generation as a list, and passes the
 * chosen values back to the video editor. The per-model controls come from WalletFeature's wallet
 * status. When that status, the host's model id or the host's setting option changes, the local
 * SettingViewModel rebuilds its items or values. User picks go through onSettingSelected, which
 * either opens an upgrade dialog or updates the view model. Changes to settingValues then reach
 * the editor only while this panel is visible, resumed and the host reports ready. The host view
 * model is reached through parentFragment. Outside VideoCreateFragment the model-id and setting
 * observers are never registered and wallet updates are dropped.
 */
package app.creator.setting

import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateFragment
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import com.pelneren.moss.business.creator.impl.databinding.CreatorBottomPanelSettingFragmentBinding
import com.pelneren.moss.common.util.isFragmentAlive as isFragmentAvailable
import com.pelneren.moss.common.util.resourceString
import coroutine.AppDispatchers
import creator.viewmodel.CreatorViewModel
import ui.dialog.ConfirmDialogFragment
import app.transactions.model.ModelOption
import app.common.util.orDefault
import app.common.util.postOrSetValue
import impression.ImpressionManager
import kotlinx.coroutines.launch
import app.paging.LoadFragment
import app.paging.LoadingState
import log.Logger
import app.generation.SettingOption
import service.ServiceLocator
import generate.setting.GenerateSettingAdapter
import generate.setting.GenerateSettingAdapter.SettingItem
import generate.setting.SettingType
import app.analytics.Event
import upgrade.UpgradeMemberDialog
import creator.CreatorView as VideoCreateController
import app.subscribe.WalletFeature

/**
 * 创作页的生成相关配置
 */
class SettingTabFragment : LoadFragment() {

    companion object {
        fun create(): SettingTabFragment {
            return SettingTabFragment()
        }
    }

    override val binding: CreatorBottomPanelSettingFragmentBinding
        get() = super.binding as CreatorBottomPanelSettingFragmentBinding

    override fun getLayoutId(): Int = R.layout.creator_bottom_panel_setting_fragment

    /**
     * Created directly with the fragment rather than through a provider, so its state lasts only
     * as long as this fragment instance.
     */
    override val viewModel: SettingViewModel = SettingViewModel()

    private val impressionManager by lazy { ImpressionManager(this) }

    /**
     * Built lazily on first use in onViewCreated. The two lambdas send row clicks and option picks
     * back to this fragment.
     */
    private val settingAdapter by lazy {
        GenerateSettingAdapter(
            viewModel,
            impressionManager,
            { item -> onSettingItemClicked(item) },
            { type, setting, needUpgradeUser -> onSettingSelected(type, setting, needUpgradeUser) }
        )
    }

    /**
     * Evaluated again on every access, and null when the parent is not a VideoCreateFragment.
     */
    private val ancestorViewModel: CreatorViewModel? get() = (parentFragment as? VideoCreateFragment)?.viewModel

    private val hostViewModel: CreatorViewModel? get() = ancestorViewModel

    private val settingLiveData: MutableLiveData<SettingOption>?
        get() = hostViewModel?.statusState

    /**
     * Resolved from the activity rather than the parent fragment, so it is null outside
     * VideoCreateActivity.
     */
    private val editorController: VideoCreateController?
        get() = (activity as? VideoCreateActivity)?.createFragment

    override fun onTick() {
        super.onTick()
        Event("video_setting_popup_view").trackFragment(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
            // settingItems has to know how to render SettingItem before it is attached as the
            // list's adapter.
            viewModel.settingItems.register(SettingItem::class.java, settingAdapter)
            binding.settingList.adapter = viewModel.settingItems


            // Each wallet update reloads the items for the host's current model. Updates that
            // arrive before a model id is known are dropped.
            ServiceLocator.get(WalletFeature::class.java).walletStatusLiveData().observe(viewLifecycleOwner) {
                viewModel.loadModel(
                    data = it!!,
                    modelId = hostViewModel?.modelIdLiveData?.value ?: return@observe,
                    settingOption = settingLiveData?.value,
                )
            }
            // When no model controls are cached yet, the panel shows the loading state until a
            // fetch fills the wallet status.
            val loadedItems = ServiceLocator.get(WalletFeature::class.java).walletStatusLiveData().value?.modelControls
            if (loadedItems.isNullOrEmpty()) {
                viewModel.state.postOrSetValue(LoadingState())
                //用户资产信息
                lifecycleScope.launch {
                    ServiceLocator.get(WalletFeature::class.java).fetchWalletStatus()
                }
            }
            // Refreshes wallet status every time the view is created. The observer above applies
            // the result.
            lifecycleScope.launch {
                ServiceLocator.get(WalletFeature::class.java).fetchWalletStatus()
            }

        // A new model id loads that model's items, fetching wallet status first if none is cached.
        hostViewModel?.modelIdLiveData?.observe(viewLifecycleOwner) { onModelIdChanged(it) }
        // Host setting changes are turned into per-type values against the current model's
        // controls.
        settingLiveData?.observe(viewLifecycleOwner) { onTargetSettingChanged(it) }
        // Values produced by the view model are forwarded to the editor.
        viewModel.settingValues.observe(viewLifecycleOwner) { onPlaybackDataChanged(it) }
    }

    override fun createBinding(view: View): ViewBinding {
        val binding = CreatorBottomPanelSettingFragmentBinding.bind(view)
        // The lifecycle owner lets LiveData-backed bindings in the layout update.
        // executePendingBindings applies them before the binding is returned.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setFragment(this)
        binding.executePendingBindings()
        return binding
    }

    /**
     * 选择配置
     */
    private fun onSettingSelected(
        settingType: SettingType,
        item: ModelOption,
        needUpgradeUser: Boolean
    ) {
        // Builds a single-entry map keyed by each type's analytics name. For example, a DURATION
        // pick gives "time_length" mapped to the item's value.
        val eventInfo = mutableMapOf<String, Any>(
            when (settingType) {
                SettingType.RESOLUTION -> "resolution"
                SettingType.DURATION -> "time_length"
                SettingType.SPEED -> "mode"
            } to item.value.orDefault()
        )

        Event("video_setting_popup_click", eventInfo).trackFragment(this)
        // A locked option is not applied. The upgrade dialog for that setting type opens instead,
        // and the current selection is unchanged.
        if (needUpgradeUser) {
            showSettingDialog(settingType)
        } else {
            viewModel.updateSetting(settingType, item)
        }
    }

    /**
     * 显示配置对应的弹窗
     */
    private fun showSettingDialog(settingType: SettingType) {
        // Skips showing the dialog once the fragment is no longer alive, so childFragmentManager
        // is not used after detach.
        if (!isFragmentAvailable()) return
        UpgradeMemberDialog.Companion.show(
            childFragmentManager,
            UpgradeMemberDialog.Param(
                settingType.entryType
            )
        ) { }
    }

    /**
     * 点击配置
     */
    private fun onSettingItemClicked(item: SettingItem) {
        if (!isFragmentAvailable()) return
        // Only the speed row opens an explanation dialog; clicks on other rows do nothing. The
        // replace call joins the multi-line content string into one line.
        when (item.settingType) {
            SettingType.SPEED -> {
                ConfirmDialogFragment.show(
                    childFragmentManager,
                    R.string.setting_speed_title.resourceString(),
                    R.string.setting_speed_content.resourceString().replace("\n", ""),
                    ConfirmDialogFragment.confirmOnly(R.string.setting_speed_tip.resourceString())
                ) { }
            }

            else -> {}
        }
    }

    /**
     * 目标配置变化
     */
    private fun onTargetSettingChanged(settingOption: SettingOption) {
        Logger.log("SettingTabFragment") { "targetSelectSetting changed:$settingOption" }
        // Needs both the cached controls and an entry whose modelId matches the host's model.
        // Otherwise the change is ignored until a later reload.
        val loadedItems = ServiceLocator.get(WalletFeature::class.java).walletStatusLiveData().value?.modelControls
        if (loadedItems == null) return
        val currentModel =
            loadedItems.firstOrNull { it.modelId == hostViewModel?.modelIdLiveData?.value }
                ?: return
        val settingValue = viewModel.buildSettingValues(currentModel, settingOption)
        // An empty result is not posted, so the values already shown stay in place.
        if (settingValue.isNotEmpty()) {
            viewModel.postSettingValues(settingValue)
        }
    }

    /**
     * 播放数据变化
     */
    private fun onPlaybackDataChanged(playbackState: Map<SettingType, Long>) {
        // Changes made while hidden or paused, or while readyState is null or false, are not
        // forwarded and are not replayed later.
        if (isVisible && isResumed) {
            hostViewModel?.readyState?.value?.let { isReady ->
                if (isReady) {
                    // Map keys become fields: DURATION goes to durations, RESOLUTION to
                    // resolutions, SPEED to modes. A missing key passes null.
                    editorController?.onSettingChanged(
                        SettingOption(
                            durations = playbackState[SettingType.DURATION],
                            resolutions = playbackState[SettingType.RESOLUTION],
                            modes = playbackState[SettingType.SPEED]
                        )
                    )
                }
            }
        }
    }

    /**
     * 数据初始化
     */
    private fun onModelIdChanged(currentModelId: String?) {
        currentModelId ?: return
        // Runs on the main dispatcher. It uses the cached wallet status and fetches once only if
        // none is cached. If the fetch also yields null, it logs and returns without loading, so
        // the list stays as it was.
        lifecycleScope.launch(AppDispatchers.main()) {
            var userEquityData = ServiceLocator.get(WalletFeature::class.java).walletStatusLiveData().value
            Logger.log("SettingTabFragment") { "currentModelId: $currentModelId userEquityData:$userEquityData" }
            if (userEquityData == null) {
                userEquityData = ServiceLocator.get(WalletFeature::class.java).fetchWalletStatus()
                if (userEquityData == null) {
                    Logger.log("SettingTabFragment") { "double check currentModelId: $currentModelId userEquityData:$userEquityData" }
                    return@launch
                }
            }
            viewModel.loadModel(
                data = userEquityData,
                modelId = currentModelId, settingOption = settingLiveData?.value,
            )
        }
    }

}
