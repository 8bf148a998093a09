/*
 * Shows a bottom-sheet share panel for a SharePanelSetting and event parameters passed to show().
 * createBinding wires the data binding and fills the view model's two item lists, which
 * populateAdapters filters through any loaded ShareItemFilter. onViewCreated then registers
 * binders that send taps to handleShare and fades the panel in. With no pending share, any touch
 * on the touch area dismisses the sheet; otherwise a posted task centres the image when there is
 * room and adds a blurred background. sharePanelSetting is only assigned by show(), so it must be
 * set before the view is created.
 */
package share.panel

import app.analytics.Event
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import ui.dialog.BaseBottomSheetDialogFragment
import binder.ShareItemBinder
import com.drakeet.multitype.MultiTypeAdapter
import service.loadImplementations
import com.pelneren.moss.business.share.impl.R
import com.pelneren.moss.common.util.fadeIn
import com.pelneren.moss.common.util.setLayoutGravity
import databinding.SharePanelBinding
import eightbitlab.com.blurview.BlurAlgorithm
import eightbitlab.com.blurview.RenderEffectBlur
import eightbitlab.com.blurview.RenderScriptBlur
import log.Logger
import share2.ImmutableShareEventParamsModel
import share2.SharePanelSetting
import share.delegate.ShareActionHandler
import share.delegate.ShareActionHandlerDelegate
import app.common.util.dp
import app.common.util.getContentChildView
import app.common.util.MainHandler

/**
 * 分享内容的弹窗容器，负责接收业务侧输入的分享内容、进行 UI 层的渲染工作（模糊背景等）。
 */
class SharePanelDialogFragment: BaseBottomSheetDialogFragment(), ShareActionHandler by ShareActionHandlerDelegate() {
    override val layoutResId = R.layout.share_panel
    val itemAdapter = MultiTypeAdapter()
    val footerAdapter = MultiTypeAdapter()

    /**
     * The factory reads sharePanelSetting and eventParamsModel when viewModel is first used, which
     * is inside populateAdapters during createBinding, so both must be ready by then.
     */
    override val viewModel: ShareViewModel by viewModels {
        ShareViewModel.Factory(sharePanelSetting, eventParamsModel)
    }

    /**
     * Read once from the arguments that show() fills; it is null when the fragment was built
     * without show().
     */
    val eventParamsModel: ImmutableShareEventParamsModel? by lazy {
        arguments?.getParcelable<ImmutableShareEventParamsModel>(EVENT_PARAMS_KEY)
    }
    var sharePanelSetting: SharePanelSetting? = null
    override val expandOnOpen: Boolean = true
    /**
     * Spare pixels the touch area must have beyond the image height before the image is centred.
     */
    val gapPx = 50.dp
    override val cancelableOutside = true

    override fun createBinding(view: View): ViewBinding {
        return SharePanelBinding.bind(view).also { binding ->
            binding.handler = this@SharePanelDialogFragment
            binding.lifecycleOwner = viewLifecycleOwner
            // This first touches viewModel, which creates it through the factory, before the view
            // model is bound to the layout.
            populateAdapters()

            binding.viewModel = viewModel
        }
    }

    fun dismissSelf() {
        dismiss()
    }

    /**
     * Android 12 (S) and above uses RenderEffectBlur. Older versions need a context for
     * RenderScriptBlur and return null when detached, which skips the blur setup.
     */
    fun createBlurAlgorithm(): BlurAlgorithm? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RenderEffectBlur()
        } else if (context == null) {
            null
        } else {
            RenderScriptBlur(requireContext())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // exitFunc uses dismissAllowingStateLoss, so an exit after the state is saved does not
        // throw.
        init(
            activity = requireActivity(),
            shareResult = sharePanelSetting?.previewImageValue,
            exitFunc = { dismissAllowingStateLoss() }
        )

        // Both adapters share the same tap handling; with no setting the content type passed is
        // "".
        itemAdapter.register(ShareItemBinder.ShareItemRow::class.java, ShareItemBinder {
            handleShare(it, sharePanelSetting?.shareContentType ?: "", eventParamsModel)
        })
        footerAdapter.register(ShareItemBinder.ShareItemRow::class.java, ShareItemBinder {
            handleShare(it, sharePanelSetting?.shareContentType ?: "", eventParamsModel)
        })
        binding?.let { content ->
            content.sharePanelContainer.fadeIn(fadeDuration = 180L)
        }
        // Applies pending data-binding changes now instead of on the next frame.
        binding?.executePendingBindings()

        when (viewModel.pendingShare) {
            null -> {
                // The listener returns false, so the touch is not consumed after it triggers the
                // dismiss.
                binding?.touchArea?.setOnTouchListener { _, _ ->
                    dismissSelf()
                    false
                }
            }
            else -> MainHandler.get().post {
                // Posted to the main handler so the heights are read later than this call, when
                // layout has normally run; before layout, measuredHeight can still be 0.
                binding?.run {
                    val anchor = touchArea
                    val touchAreaHeight = anchor.measuredHeight
                    val imageShareHeight = shareImageContainer.measuredHeight
                    // Example at density 3: gapPx is 150, and a touch area of 900 leaves 750. An
                    // image of 700 is centred, while one of 800 keeps its gravity.
                    if (touchAreaHeight - gapPx > imageShareHeight) {
                        shareImageContainer.setLayoutGravity(Gravity.CENTER)
                    }
                    Logger.log(TAG) {
                        "scrollContainerHeight:$touchAreaHeight--imageHeight:$imageShareHeight"
                    }
                    // The window background is passed as the frame-clear drawable, so the blur is
                    // drawn over it.
                    val windowBackground = dialog?.window?.decorView?.background
                    // The blur samples the activity's content child view with radius 25; with a
                    // null algorithm nothing is set up.
                    createBlurAlgorithm()?.let { algorithm ->
                        blurView.let { blurView ->
                            val anchorBlurViewFacade = blurView.setupWith(
                                requireActivity().getContentChildView() as ViewGroup,
                                algorithm
                            )

                            anchorBlurViewFacade
                                ?.setBlurRadius(25f)
                                ?.setFrameClearDrawable(windowBackground)
                        }
                    }
                }
            }
        }
    }

    /**
     * A single item is at position 0, so it gets the first-item spacing of 6dp left and 12dp
     * right.
     */
    fun addSpacingDecoration(recyclerView: RecyclerView) {
        // 添加自定义 ItemDecoration 来设置 item 之间的间隙
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            @Deprecated("Deprecated in Java")
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                when {
                    // 第一个 item 左间距为 6dp
                    itemPosition == 0 -> {
                        outRect.left = 6.dp
                        outRect.right = 12.dp
                    }
                    // 最后一个 item 右间距为 6dp
                    itemPosition == parent.adapter?.itemCount?.minus(1) -> {
                        outRect.left = 12.dp
                        outRect.right = 6.dp
                    }
                    // 中间 item 左右间距各为 12dp
                    else -> {
                        outRect.left = 12.dp
                        outRect.right = 12.dp
                    }
                }
            }

        })
    }

    /**
     * For each item, the first loaded filter whose supportedTypes contains the item's type decides
     * whether it is kept; items with no matching filter are kept. Implementations are loaded again
     * for every item. A null setting or list gives an empty list.
     */
    fun populateAdapters() {
        // 按已注册的过滤器剔除当前不可用的分享渠道
        viewModel.setFirstLineItems(
            sharePanelSetting?.firstLineItems?.filter { item ->
                val filter = loadImplementations<ShareItemFilter>().firstOrNull { it.supportedTypes().contains(item.shareType) }
                filter == null || filter.isAllowed(item.shareType)
            }?.map { item -> ShareItemBinder.ShareItemRow(item) }?.toMutableList() ?: ArrayList()
        )
        viewModel.setSecondLineItems(
            sharePanelSetting?.secondLineItems?.filter { item ->
                val filter = loadImplementations<ShareItemFilter>().firstOrNull { it.supportedTypes().contains(item.shareType) }
                filter == null || filter.isAllowed(item.shareType)
            }?.map { item -> ShareItemBinder.ShareItemRow(item) }?.toMutableList() ?: ArrayList()
        )
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on each return to the started state, so the view event is logged every
        // time.
        Event("share_popup_view").trackFragment(this)
    }

    /**
     * Null before the view exists or when the base binding is another type.
     */
    override val binding: SharePanelBinding?
        get() = super.binding as? SharePanelBinding

    companion object {
        val TAG = "SharePanelDialogFragment"
        val EVENT_PARAMS_KEY = "event_params_model"

        /**
         * @param [sharePanelSetting] the setting to create the share panel,[share2.SharePanelSetting]
         * @param [fragmentManager] fragment manager to show the bottom sheet,[androidx.fragment.app.FragmentManager]
         */
        fun show(
            sharePanelSetting: SharePanelSetting,
            fragmentManager: FragmentManager,
            eventParamsModel: ImmutableShareEventParamsModel
        ) {
            SharePanelDialogFragment().also {
                // The event params go into the arguments bundle, while the setting is only
                // assigned to a field.
                it.arguments = bundleOf(EVENT_PARAMS_KEY to eventParamsModel)
                it.sharePanelSetting = sharePanelSetting
            }.show(fragmentManager, TAG)
        }
    }
}
