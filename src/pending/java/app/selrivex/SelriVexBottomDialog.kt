/*
 * Shows a version-introduction bottom sheet with an optional video, a styled action button and
 * close handling, driven by a view model's LiveData. Once the view exists, the template stream
 * feeds bindPlayerModel, which plays through playerWidget onto a surface built lazily from the
 * binding. The showIntro stream closes the sheet when it emits true. The action and close handlers
 * dismiss the sheet and then schedule or show the privacy dialog through AppSettingService.
 */
package app.selrivex

import O4.b_2
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.common.uikit.widget.ButtonStyles
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.setOnSingleClickListener
import com.pelneren.moss.mmplayer.widget.PlayerView
import com.pelneren.moss.mmplayer.widget.PlayerWidget
import coroutine.AppDispatchers
import databinding.VersionIntroBinding
import ui.dialog.BaseBottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lifecycle.addActivityResumedListener
import player.PlaybackConfig
import player.PlayerModel
import player.PlayerViewConfig
import app.popup.PopupManager
import app.relink2.RelinkHandler
import service.ServiceLocator
import app.settings.AppSettingService
import wallet.action.findEventHost
import video.VideoPlayer

class SelriVexBottomDialog : BaseBottomSheetDialogFragment() {

    companion object {
        const val TAG = "SelriVexBottomDialog"

        fun show(fragmentManager: FragmentManager) {
            PopupManager.show(fragmentManager, SelriVexBottomDialog())
        }
    }

    private val layoutId: Int = R.layout.version_intro

    override fun getLayoutId(): Int = layoutId

    private val introViewModel: SelriVexViewModel by viewModels()

    override fun getViewModel(): SelriVexViewModel = introViewModel

    override fun getBinding(): VersionIntroBinding? {
        return super.getBinding() as? VersionIntroBinding
    }

    /**
     * 版本更新的子项列表
     */
    val adapter = MultiTypeAdapter().apply {
        register(SelriVexAdapter.IntroItem::class.java, SelriVexAdapter())
    }

    // 视频小部件
    val playerWidget by lazy {
        // Lazy because viewLifecycleOwner is only available after the view is created, so the
        // first access must happen from view-bound code such as bindPlayerModel.
        PlayerWidget(viewLifecycleOwner)
    }

    // 视图不可用时关闭弹窗，并改用不带视频画面的视图
    private val surfaceHolder: PlayerView by lazy {
        // ContentVideoSurface dereferences the binding with !!, so a missing binding throws here;
        // the sheet is then dismissed and playback gets a surface with no cover view.
        try {
            ContentVideoSurface(this)
        } catch (e: Exception) {
            FragmentUtils.dismissSafely(this)
            ImageOnlySurface()
        }
    }

    var isDismissEnabled = false

    /**
     * Dragging follows isDismissEnabled, which starts false, so the sheet is not draggable by
     * default.
     */
    override fun getDraggable(): Boolean = isDismissEnabled

    /**
     * 观察视频模版数据
     */
    private fun loadIntro() {
        getViewModel().template.observe(viewLifecycleOwner) {
            bindPlayerModel(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadIntro()
        // 播放/暂停视频
        getBinding()?.playToggle?.let { playToggle ->
            playToggle.setOnSingleClickListener {
                onPlayToggleClick(it)
            }
        }

        // 根据版本介绍数据更新按钮的风格
        getBinding()?.actionButton?.let { button ->
            val style = ButtonStyles.Style.entries.firstOrNull {
                // The style whose key equals the intro's buttonStyle wins; no intro data or no
                // matching key gives NEUTRAL. The lookup runs once, so later changes to selriVex
                // do not restyle the button.
                it.key == getViewModel().selriVex.value?.buttonStyle
            } ?: ButtonStyles.Style.NEUTRAL

            button.applyStyle(style)
        }

        // 观察关闭弹窗
        observeDismiss()
    }

    /**
     * 绑定视频数据。
     */
    private fun bindPlayerModel(model: PlayerModel) {
        // 视频地址为空时不播放
        if (model.source.url.isEmpty()) return
        // Both page fields take the event host's page name, or an empty string when findEventHost
        // finds no host.
        this.playerWidget.play(
            model,
            surfaceHolder,
            PlaybackConfig(
                autoPlay = true,
                autoContinuePlay = true,
                videoScaleType = VideoPlayer.ScaleType.CENTER
            ),
            PlayerViewConfig(
                hasMuteControl = true,
                forceMutePage = findEventHost(this@SelriVexBottomDialog)?.pageName ?: "",
                activityEventHost = findEventHost(this@SelriVexBottomDialog)?.pageName ?: "",
            )
        )
    }

    /**
     * 播放/暂停按钮
     */
    fun onPlayToggleClick(view: View?) {
        // The selected flag means "playing": a selected toggle pauses and becomes unselected, an
        // unselected one resumes and becomes selected. A null view resumes playback and changes no
        // flag.
        val player = view?.isSelected ?: false
        if (player) {
            playerWidget.player?.pause()
        } else {
            playerWidget.player?.resume()
        }
        view?.isSelected = !player
    }

    /**
     * 关闭弹窗
     */
    private fun onDismissRequested(dismiss: Boolean) {
        // False emissions are ignored, so the sheet stays open until a true value arrives.
        if (dismiss) {
            dismiss()
        }
    }

    fun observeDismiss() {
        getViewModel().showIntro.observe(viewLifecycleOwner) {
            onDismissRequested(it)
        }
    }

    override fun onCreateBinding(view: View): b_2 {
        // The binding gets the view model, this dialog as clickHandler and this fragment as
        // lifecycle owner, so its observed data follows the dialog's lifecycle.
        return VersionIntroBinding.bind(view).apply {
            viewModel = this@SelriVexBottomDialog.getViewModel()
            clickHandler = this@SelriVexBottomDialog
            lifecycleOwner = this@SelriVexBottomDialog
        }
    }

    /**
     * 跳转版本介绍中的链接
     */
    fun onActionButtonClick() {
        // Registered before the link opens, so the privacy dialog is requested on the main
        // dispatcher when an activity next resumes, but only if that activity is a
        // FragmentActivity. The listener returns true.
        addActivityResumedListener { activity ->
            CoroutineScope(AppDispatchers.main()).launch {
                if (activity is FragmentActivity) {
                    ServiceLocator.load(AppSettingService::class.java)
                        .showPrivacyAsync(activity.supportFragmentManager)
                }
            }
            true
        }
        // With no intro data or no link, an empty string is passed to the handler.
        ServiceLocator.load(RelinkHandler::class.java)
            .open(requireContext(), getViewModel().selriVex.value?.link ?: "")
        // 打开链接后，关闭弹窗
        FragmentUtils.dismissSafely(this)
    }

    fun onCloseClick() {
        // The dismiss runs first. The privacy dialog then goes to the parent's manager only when a
        // parent fragment exists and FragmentUtils reports it alive.
        CoroutineScope(AppDispatchers.main()).launch {
            FragmentUtils.dismissSafely(this@SelriVexBottomDialog)
            val parentFragment = parentFragment
            if (parentFragment != null && FragmentUtils.isAlive(parentFragment)) {
                ServiceLocator.load(AppSettingService::class.java)
                    .showPrivacyAsync(parentFragmentManager)
            }
        }
    }

    /**
     * Exposes the binding's contentImage and contentVideo views to the player. Both properties
     * require a non-null binding when the object is built, and reset, bind and setStateCallback do
     * nothing.
     */
    private class ContentVideoSurface(dialog: SelriVexBottomDialog) : PlayerView {
        override val coverView: ImageView =  dialog.getBinding()!!.contentImage

        override val surfaceView: SurfaceView = dialog.getBinding()!!.contentVideo

        override fun reset() {
        }

        override fun bind(model: PlayerModel, viewConfig: PlayerViewConfig) {
        }

        override fun setStateCallback(callback: PlayerView.StateCallback) {

        }

        override val listeners: MutableList<PlayerView.PlayerListener> = mutableListOf()
    }

    /**
     * Fallback surface with a null cover view, used when ContentVideoSurface cannot be built. All
     * its callbacks are no-ops.
     */
    private class ImageOnlySurface : PlayerView {
        override val coverView: ImageView? = null

        override fun reset() {
        }

        override fun bind(model: PlayerModel, viewConfig: PlayerViewConfig) {
        }

        override fun setStateCallback(callback: PlayerView.StateCallback) {
        }

        override val listeners: MutableList<PlayerView.PlayerListener> = mutableListOf()

    }
}
