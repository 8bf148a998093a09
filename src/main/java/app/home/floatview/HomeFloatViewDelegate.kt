/*
 * Shows a floating bubble over the home feed while media tasks report progress, and hides it
 * otherwise. bindFragment merges task progress, an agreement setting and the fragment's on-screen
 * state into one Boolean, and each change is passed to onVisibilityToggled. That call either
 * creates the bubble through EasyFloat under TAG, re-shows a hidden one, or hides it. The bubble
 * holds two stacked panels, and a coroutine swaps their vertical positions every five seconds.
 * EasyFloat callbacks start that loop and cancel it. bindFragment must run first, because every
 * other method reads fragment.
 */
package app.home.floatview

import app.AppContext
import android.animation.Animator
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.analytics.Event
import app.common.util.LongUtils
import app.common.util.MainHandler
import app.common.util.combineThree
import app.common.util.dp
import app.common.util.onPause
import app.common.util.onResume
import app.common.util.setValueSafe
import app.creation.CreateFlow
import app.insert.InsertEvent
import app.track.HiddenChangeHost
import app.settings.AppSettingService
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.util.getScreenHeight
import com.pelneren.moss.common.util.isDestroyedOrFinishing
import com.pelneren.moss.common.util.ViewUtils
import feed.binding.FloatViewBinding
import feed.home.HomeFeedFragment
import home.action.ActionHandler
import home.action.HomeAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import log.Logger
import service.ServiceLocator
import org.greenrobot.eventbus.EventBus
import creator.config.ProcessingType
import com.lzf.easyfloat.EasyFloat

class HomeFloatViewDelegate : FloatHost {

    companion object {
        const val NAME = "HomeFloatViewDelegate"
        const val TAG = "HomeFloatViewTag"
    }

    /**
     * Set only by bindFragment; any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: HomeFeedFragment

    override fun bindFragment(fragment: HomeFeedFragment) {
        this.fragment = fragment

        // True only when the fragment is both resumed and not hidden. For example, hiding it while
        // resumed gives false, and showing it again while still resumed gives true.
        val isFragmentVisible = MutableLiveData(false)
        fragment.onResume { isFragmentVisible.value = !fragment.isHidden }
        fragment.onPause { isFragmentVisible.value = false }
        fragment.listeners.add(object : HiddenChangeHost.Listener {
            override fun onHiddenChanged(hidden: Boolean) {
                isFragmentVisible.value = !hidden && fragment.isResumed
            }
        })

        // Starts as null so the first emitted value, true or false, always reaches
        // onVisibilityToggled.
        var lastVisible: Boolean? = null
        MediatorLiveData<Boolean>().combineThree(
            ServiceLocator.get(CreateFlow::class.java).createConfig().taskProgress(),
            ServiceLocator.get(AppSettingService::class.java).agreed,
            isFragmentVisible
        ) { list, isCreating, isAgreed ->
            val video = list?.firstOrNull { it.type == ProcessingType.Video }
            // Takes the first task of each ProcessingType. A null list or a missing type writes 0
            // to both page fields, so an entry resets once its task is gone.
            val image = list?.firstOrNull { it.type == ProcessingType.Image }
            fragment.viewModel.videoEntry.apply {
                setValueSafe(currentPage, video?.currentPage ?: 0)
                setValueSafe(pageCount, video?.pageCount ?: 0)
            }
            fragment.viewModel.imageEntry.apply {
                setValueSafe(currentPage, image?.currentPage ?: 0)
                setValueSafe(pageCount, image?.pageCount ?: 0)
            }

            // Reads back the values just written. For example, with both flags true, video
            // currentPage 3 and image 0 give true, while all zeros give false.
            isCreating == true && isAgreed == true && (LongUtils.orZero(fragment.viewModel.videoEntry.currentPage.value) > 0 || LongUtils.orZero(fragment.viewModel.imageEntry.currentPage.value) > 0)
        }.observe(fragment) {
            // Repeated emissions of the same value are dropped, so only real changes create, show
            // or hide the bubble.
            if (it != lastVisible) onVisibilityToggled(it == true)
            lastVisible = it
        }
    }

    /**
     * Showing goes through updateTranslations, which creates the bubble or re-shows it. Hiding
     * keeps the view alive, so it can be shown again without inflating it.
     */
    private fun onVisibilityToggled(isVisible: Boolean) {
        if (isVisible) {
            updateTranslations()
        } else {
            setVisible(false)
        }
    }

    private fun updateTranslations() {
        // There are three cases. With no view under TAG, the bubble is built. If it is already
        // shown, nothing happens. If it is hidden, it is shown and its panel offsets are repaired.
        val bubble = EasyFloat.getFloatView(TAG)

        if (bubble == null) {
            showFloatView(fragment)
            return
        }

        if (EasyFloat.isShow(TAG)) {
            return
        }

        EasyFloat.show(TAG)

        val primaryView = bubble.findPrimaryView() ?: return
        val secondaryView = bubble.findSecondaryView() ?: return
        // When both panels sit at the same offset, they are pulled apart so they do not overlap.
        // When only the secondary panel is visible, a positive offset is reset to zero.
        if (primaryView.isVisible && secondaryView.isVisible) {
            // 初始化位置
            if (primaryView.translationY == secondaryView.translationY) {
                primaryView.translationY = 0f
                secondaryView.translationY = getFloatOffsetPx()
            }
        } else if (secondaryView.isVisible) {
            if (secondaryView.translationY > 0.0f) {
                secondaryView.translationY = 0f
            }
        }
    }

    private class FloatViewClickListener(
        private val view: View, private val fragment: HomeFeedFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // ViewUtils.canClick acts as a shared debounce. The first click clears it,
            // ClickCooldownReset sets it again after 500 ms, and clicks in between are ignored.
            if (!ViewUtils.canClick()) {
                return
            }

            ViewUtils.setCanClick(false)
            MainHandler.get().postDelayed(ClickCooldownReset, 500)

            EventBus.getDefault().post(InsertEvent())

            ServiceLocator.get(ActionHandler::class.java).handleAction(
                view.context, HomeAction("assets")
            )

            // finished_quantity is the sum of both pageCount values. For example, 2 video and 3
            // image give 5, and a null count counts as 0.
            Event("float_task_click", mapOf("finished_quantity" to (LongUtils.orZero(fragment.viewModel.videoEntry.pageCount.value) + LongUtils.orZero(fragment.viewModel.imageEntry.pageCount.value)))).trackFragment(fragment)

        }

        /**
         * A single object, so every click posts the same Runnable instance.
         */
        private object ClickCooldownReset : Runnable {
            override fun run() {
                ViewUtils.setCanClick(true)
            }
        }
    }

    /**
     * Both lookups return null when the inflated layout lacks the id, and callers then skip their
     * work.
     */
    fun View.findPrimaryView(): View? {
        return findViewById(FeedR.IdRes.float_primary_panel)
    }

    fun View.findSecondaryView(): View? {
        return findViewById(FeedR.IdRes.float_secondary_panel)
    }

    /**
     * Holds at most one loop, because startAutoSwitchJob cancels the previous job before storing a
     * new one.
     */
    private var autoSwitchJob: Job? = null

    private fun startAutoSwitchJob(root: View) {
        autoSwitchJob?.cancel()
        // Runs in fragment.lifecycleScope, so the loop also ends when that lifecycle is destroyed.
        // A round is skipped when either panel is missing or not visible.
        autoSwitchJob = fragment.lifecycleScope.launch {
            while (true) {
                if (!isActive) break
                delay(5000)
                if (!isActive) break

                var primaryView = root.findPrimaryView()
                var secondaryView = root.findSecondaryView()

                if (primaryView == null || !primaryView.isVisible || secondaryView == null || !secondaryView.isVisible) continue

                // Whichever panel sits at translationY 0 is treated as the outgoing one. After the
                // first swap the primary panel rests at the offset, so the roles flip and the next
                // round brings it back.
                if (primaryView.translationY != 0f) {
                    val temp = primaryView
                    primaryView = secondaryView
                    secondaryView = temp
                }
                ValueAnimator.ofFloat(0f, 1f).apply {
                    addUpdateListener {
                        // Over 300 ms the outgoing panel moves from 0 to minus the offset, while
                        // the other moves from plus the offset to 0. For example, with a 40 px
                        // offset the halfway values are -20 and 20.
                        primaryView.translationY = -(it.animatedValue as Float) * getFloatOffsetPx()
                        primaryView.invalidate()
                        secondaryView.translationY = (1 - it.animatedValue as Float) * getFloatOffsetPx()
                        secondaryView.invalidate()
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            // Parks the outgoing panel below at plus the offset, ready to come
                            // back in on the next round.
                            primaryView.translationY = getFloatOffsetPx()
                            secondaryView.translationY = 0f
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {}

                        override fun onAnimationCancel(animation: Animator) {
                            // Cancellation gives the same end state as completion, so an
                            // interrupted swap never leaves the panels between positions.
                            primaryView.translationY = getFloatOffsetPx()
                            secondaryView.translationY = 0f
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    duration = 300

                }.start()
                // The animator runs apart from the coroutine, so cancelling the job does not stop
                // a swap already in progress.
                if (!isActive) break
            }
        }
    }

    /**
     * Also clears the reference, so a later start begins from an empty slot.
     */
    private fun cancelAutoSwitchJob() {
        if (autoSwitchJob?.isActive == true) {
            autoSwitchJob?.cancel()
        }
        autoSwitchJob = null
    }

    private fun showFloatView(fragment: HomeFeedFragment) {
        // Returns early if the fragment is destroyed or finishing, and no float is created.
        if (fragment.isDestroyedOrFinishing()) {
            return
        }

        val binding = FloatViewBinding.inflate(LayoutInflater.from(fragment.context))
        binding.primaryIndicator = fragment.viewModel.videoEntry
        binding.secondaryIndicator = fragment.viewModel.imageEntry
        binding.fragment = fragment
        Logger.debug("FloatView") { "videoTotalCount: ${fragment.viewModel.videoEntry.currentPage.value}" }

        // Pushes the primary panel down by the offset when video has progress, which gives the
        // first swap a starting layout.
        if (LongUtils.orZero(fragment.viewModel.videoEntry.currentPage.value) > 0) {
            binding.primaryIndicatorBinding.root.translationY = getFloatOffsetPx()
        }
        binding.root.setOnClickListener(FloatViewClickListener(binding.root, fragment))

        // The y value is -(margin + bottomOffset - offset). For example, if these come to 124 px
        // and 96 px and the offset is 40 px, y is -180.
        val margin = 62f.dp
        val bottomOffset = 48f.dp
        val edgeOffset = 48f.dp

        EasyFloat.with(fragment.requireActivity())
            .setLayout(binding.root) { }
            .setGravity(Gravity.RIGHT or Gravity.BOTTOM,
                0,
                -(margin + bottomOffset - getFloatOffsetPx().toInt()))
            .setSidePattern(SidePattern.RESULT_RIGHT)
            .registerCallbacks(object : OnFloatCallbacks {
                // Dragging, hiding and dismissing stop the switch loop. Drag end, show and a
                // successful create restart it on the view EasyFloat passes in.
                override fun drag(view: View, event: MotionEvent) {
                    Logger.debug(NAME) { "drag" }
                    cancelAutoSwitchJob()
                }

                override fun dragEnd(view: View) {
                    Logger.debug(NAME) { "dragEnd" }
                    startAutoSwitchJob(view)
                }

                override fun hide(view: View) {
                    Logger.debug(NAME) { "hide" }
                    cancelAutoSwitchJob()
                }

                override fun createdResult(
                    isCreate: Boolean, msg: String?, view: View?
                ) {
                    Logger.debug(NAME) { "createResult: isCreate: $isCreate, msg: $msg, view: $view" }
                    // The view event is only tracked when creation succeeded and a view exists.
                    if (isCreate && view != null) {
                        startAutoSwitchJob(view)

                        Event("float_task_view").trackFragment(fragment)
                    }
                }

                override fun dismiss() {
                    Logger.debug(NAME) { "dismiss" }
                    // Clears the binding variables, so the dismissed layout no longer holds the
                    // fragment or its view-model entries.
                    binding.primaryIndicator = null
                    binding.secondaryIndicator = null
                    binding.fragment = null
                    cancelAutoSwitchJob()
                }

                override fun touchEvent(view: View, event: MotionEvent) {}

                override fun show(view: View) {
                    Logger.debug(NAME) { "show" }
                    startAutoSwitchJob(view)

                    Event("float_task_view").trackFragment(fragment)

                }
            })

            .setTag(TAG)
            .setLayoutChangedGravity(Gravity.RIGHT or Gravity.BOTTOM)
            .setBorder(top = edgeOffset,
                bottom = fragment.requireContext().getScreenHeight() - margin - getFloatOffsetPx().toInt())
            .show()
    }

    /**
     * True removes the float entirely, while false only hides it, and only when it is currently
     * shown. The default is false.
     */
    fun setVisible(visible: Boolean = false) {
        if (visible) {
            EasyFloat.dismiss(TAG)
        } else {
            if (EasyFloat.isShow(TAG)) {
                EasyFloat.hide(TAG)
            }
        }
    }


    /**
     * Computed once, on first use, from a dimension resource through the application context. The
     * pixel offset is truncated to an int and then cached as a Float.
     */
    private val offsetDimen: Float by lazy {
        getDefaultOffset()
    }

    private fun getFloatOffsetPx(): Float = offsetDimen

    private fun getDefaultOffset(): Float {
        return AppContext.context.resources.getDimensionPixelOffset(FeedR.Dimen.float_view_offset).toFloat()
    }
}
