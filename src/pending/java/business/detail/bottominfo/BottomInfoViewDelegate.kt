/*
 * Moves the video player in a detail fragment in step with an info bottom sheet, by recomputing
 * the video's bottom margin for each slide offset. The player's screen top and bottom are measured
 * on pre-draw, either from video_view or from the player surface. onBind animates the offset in
 * from -0.5 to 0 and opens DetailVideoInfoDialog. When the dialog's view is destroyed, the offset
 * animates out to -1. Every path ends in the shared callback's onSlide, which uses the measured
 * positions and a portrait or landscape formula.
 */
package business.detail.bottominfo

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import app.AppContext
import app.analytics.Event
import app.common.util.onDestroy
import app.common.util.orDefault
import app.common.util.orElse
import app.detail.DetailInfoDialogArgs
import app.detail.DetailVideoInfoDialog
import app.detail.item.VideoDetailItemFragment
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.common.ui.bottomsheet.BottomSheetBehavior
import com.pelneren.moss.common.util.doOnPreDraw
import com.pelneren.moss.common.util.doOnViewCreated
import com.pelneren.moss.common.util.getNavbarHeight
import com.pelneren.moss.common.util.getScreenHeight
import com.pelneren.moss.common.util.isAlive
import com.pelneren.moss.common.util.screenBottom
import com.pelneren.moss.common.util.screenTop
import contract.DelegateContract
import log.Logger

class BottomInfoViewDelegate : DelegateContract.Delegate {

    /**
     * Set in bindFragment, so that must run before onBind or onPlayerViewReady, or reading this
     * lateinit throws.
     */
    lateinit var fragment: VideoDetailItemFragment
    /**
     * Screen coordinates of the player in pixels. They stay 0 until a pre-draw measurement runs,
     * and onSlide reads them.
     */
    var playerBottom = 0
    var playerTop = 0
    /**
     * Last offset passed to onSlide. The slide-out starts from it, so closing continues from
     * wherever an animation or drag stopped.
     */
    var slideOffset = 0f
    /**
     * The running slide animator, kept so that a drag on the sheet can cancel it.
     */
    var animator: ValueAnimator? = null

    override fun VideoDetailItemFragment.bindFragment() {
        this@BottomInfoViewDelegate.fragment = this
        // Only with per-item aspect ratios: re-measures video_view after each paging emission,
        // because the layout can change with the item.
        if (viewModel.useItemAspectRatio.value == true) {
            viewModel.pagingData.observe(viewLifecycleOwner) {
                // Measure the player position once the view is laid out
                binding?.videoLayout?.findViewById<View>(R.id.video_view)?.run {
                    doOnPreDraw {
                        playerBottom = screenBottom().orElse(0)
                        playerTop = screenTop().orElse(0)
                        true
                    }
                }
            }

        }
    }

    /**
     * Measures from the player surface instead of video_view, writing the same fields.
     */
    override fun onPlayerViewReady() {
        fragment.binding?.playerSurfaceView?.run {
            doOnPreDraw {
                playerBottom = screenBottom().orElse(0)
                playerTop = screenTop().orElse(0)
                Logger.log("VideoDetailItemFragment") { "playerBottom:$playerBottom--playerTop:$playerTop" }
                true
            }
        }
    }

    override fun onBind() {
        Event("detail_click").trackFragment(fragment)
        //用差值动画实现填充
        ValueAnimator.ofFloat(-0.5f, 0f).apply {
            duration = 300
            interpolator = LinearInterpolator()
            addUpdateListener { updateSlideIn(it) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            if (fragment.isAlive()) {
                                callback.onSlide(fragment.requireView(), 0f)
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }
            })
            start()
        }.also {
            animator = it
        }

        // The dialog gets the same callback, so its own sheet slides also drive the video margin.
        fragment.childFragmentManager.run {
            val anchor = fragment.viewModel.itemData.value!!.video
            val dialog = DetailVideoInfoDialog.showDialog(this, DetailInfoDialogArgs(anchor, fragment.viewModel.source), callback)
            // The dialog's viewLifecycleOwner exists only after its view is created, so the
            // destroy hook is attached from there.
            dialog.doOnViewCreated {
                dialog.viewLifecycleOwner.onDestroy {
                    Logger.log("VideoDetailItemFragment") { "弹窗关闭了" }
                    animateSlideOut()
                }
            }
        }
    }

    /**
     * Runs from the current offset to -1. There (1 + slideOffset) is 0, so both formulas in
     * onSlide bring the margin down to 0.
     */
    private fun animateSlideOut() {
        ValueAnimator.ofFloat(slideOffset, -1f).apply {
            duration = 300
            interpolator = LinearInterpolator()
            addUpdateListener { updateSlideOut(it) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            if (fragment.isAlive()) {
                                callback.onSlide(fragment.requireView(), 1f)
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    })

                }
            })
            start()
        }.also {
            animator = it
        }
    }

    /**
     * The isAlive check keeps requireView from being called once the fragment has lost its view.
     */
    private fun updateSlideIn(it: ValueAnimator) {
        if (fragment.isAlive()) {
            callback.onSlide(fragment.requireView(), it.animatedValue as Float)
        }
    }

    /**
     * Same per-frame step as updateSlideIn, used by the slide-out animation.
     */
    private fun updateSlideOut(it: ValueAnimator) {
        if (fragment.isAlive()) {
            callback.onSlide(fragment.requireView(), it.animatedValue as Float)
        }
    }

    private val callback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Once the user drags, the animation stops so it and the finger do not both feed
            // onSlide.
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                animator?.cancel()
                animator = null
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            this@BottomInfoViewDelegate.fragment.run {
                // A missing binding means the view is gone, so the offset is neither stored nor
                // applied.
                if (binding == null) return
                this@BottomInfoViewDelegate.slideOffset = slideOffset
                if (checkIsPortraitVideo(this)) {
                    // Portrait example: screen heights 2000 and bottom actions 200 give other =
                    // 2000 - 1300 + 200 = 900. With navbar 100 and playerBottom 1500, the result
                    // is 700 × (1 + offset): 700 at 0 and 350 at -0.5.
                    val other = requireContext().getScreenHeight() - AppContext.ApplicationHolder.getAppContext().getContext().getScreenHeight() * 0.65 + binding!!.bottomActionLayout.root.measuredHeight
                    val result = (playerBottom - (other - requireContext().getNavbarHeight())) * (1 + slideOffset)
                    viewModel.videoMarginBottom.r(result.toInt())
                    Logger.log("VideoDetailItemFragment") { "纵向viewModel.videoMarginBottom.value:${viewModel.videoMarginBottom.value}--playerTop:$playerTop" }
                } else {
                    // Landscape example: playerTop 400 and navbar 100 give 300 × 1.7 = 510 at
                    // offset 0, 255 at -0.5, and 0 at -1.
                    viewModel.videoMarginBottom.r(((playerTop - requireContext().getNavbarHeight()) * (1 + slideOffset) * 1.7).toInt())
                    Logger.log("VideoDetailItemFragment") { "横向viewModel.videoMarginBottom.value:${viewModel.videoMarginBottom.value}-playerTop:$playerTop" }
                }
            }

        }

        // Uses the item's "w:h" string (default "1:1", which is not portrait) when per-item ratios
        // are on. Otherwise it uses videoRatio, where a ratio below 1 counts as portrait.
        fun checkIsPortraitVideo(fragment: VideoDetailItemFragment) =
            if (fragment.viewModel.useItemAspectRatio.value == true) {
                isPortraitRatio(fragment.viewModel.itemData.value?.video?.videoInfo?.aspectRatio.orDefault("1:1"))
            } else {
                fragment.viewModel.videoRatio.value?.compareTo(1).orElse(1) < 0
            }


        // "9:16" returns true. "16:9", "1:1", "9/16" and "a:b" all return false, since a wrong
        // part count or a non-integer part gives false.
        fun isPortraitRatio(aspectRatio: String): Boolean {
            val parts = aspectRatio.split(":")
            if (parts.size != 2) return false
            val width = parts[0].toIntOrNull() ?: return false
            val height = parts[1].toIntOrNull() ?: return false
            return width < height
        }
    }

}
