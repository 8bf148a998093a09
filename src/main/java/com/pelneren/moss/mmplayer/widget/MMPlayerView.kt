/*
 * Hosts a video player layout in a FrameLayout, binding a PlayerModel and PlayerViewConfig to the
 * inflated data-binding layout and turning seek bar, button and touch input into calls on every
 * registered PlayerListener. bind attaches the model and config, then observes the model's
 * playState through the found activity and forwards each state to the RowColumnMeasurePolicy
 * controller; reset undoes this. The controller's changeReason is shared state: the seek bar sets
 * it to USER_SEEK while dragging, and bind and reset set it back to NOTHING. Reasons reported by
 * the controller go to the single StateCallback given through setStateCallback.
 */
package com.pelneren.moss.mmplayer.widget

import player.ChangeReason
import player.PlayerModel
import player.PlayerState
import player.PlayerViewConfig
import player.RowColumnMeasurePolicy
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.pelneren.moss.common.util.findActivity
import databinding.MmPlayerViewBinding
import kotlin.math.abs

/**
 * 扩展播放器基础View，添加基础的 UI 布局绑定与用户点击事件反馈
 *
 * Player主要负责的是渲染 & 用户交互控制
 * 绑定的数据主要是提供渲染数据 & 视图数据
 *
 * 大致上其实是 Player 只负责 View 层的渲染与对应的交互事件
 * 交互事件需要业务侧实现 (如果复杂的话)
 *
 */
class MMPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PlayerView {
    /**
     * Inflated without attaching so the init block can add its root itself; the layout variables
     * get this view, and the activity found from the context becomes the lifecycle owner, which
     * may be null when no activity is found.
     */
    private val binding: MmPlayerViewBinding = MmPlayerViewBinding.inflate(
        LayoutInflater.from(context),
        this,
        false
    ).apply {
        setPlayerView(this@MMPlayerView)
        setLifecycleOwner(this@MMPlayerView.findActivity())
    }

    /**
     * Declared after binding because it is built from it; every change reason it reports goes to
     * stateCallback and is dropped while no callback is set.
     */
    private val controller = RowColumnMeasurePolicy(binding).apply {
        setOnChangeReasonListener { state ->
            stateCallback?.onStateChanged(state)
        }
    }

    /**
     * The detector's listener reads binding, controller and listeners only when touch events
     * arrive, so it can be created before the fields below.
     */
    private val gestureDetector = createGestureDetector()

    private var stateCallback: PlayerView.StateCallback? = null

    /**
     * Removes the playState observer added by the last bind; null while nothing is observed.
     */
    private var unbindPlayState: (() -> Unit)? = null

    override val listeners: MutableList<PlayerView.PlayerListener> = mutableListOf()

    /**
     * Being non-null, it makes the inherited surfaceType report SurfaceKind.SurfaceView.
     */
    override val surfaceView: SurfaceView = binding.videoSurfaceView

    override val coverView: ImageView = binding.videoCoverIv

    /**
     * Runs after the property initializers above, so binding already exists when its root is
     * added.
     */
    init {
        addView(binding.root)
        init()
    }

    private fun init() {
        setupSeekBar()
        setupClickListeners()
        setupTouch()
    }

    private fun setupSeekBar() {
        binding.videoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Holds the controller's change reason from before a drag so it can be restored when
            // the drag ends.
            private var savedReason = ChangeReason.NOTHING

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded; progress set from code does not reach the
                // listeners.
                if (fromUser) {
                    notifyListeners { onSeekProgress(progress) }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                savedReason = controller.changeReason
                // Marks the ongoing drag as the reason for changes until onStopTrackingTouch
                // restores savedReason.
                controller.changeReason = ChangeReason.USER_SEEK
                notifyListeners { onSeekStart() }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                controller.changeReason = savedReason
                notifyListeners { onSeekFinished(seekBar.progress) }
            }
        })
    }

    private fun setupClickListeners() {
        binding.videoPlayBtn.setOnClickListener {
            // Sends whether the model reports PLAYING at the moment of the click, not a toggled
            // value; with no model or no state this is false.
            val playing = binding.model?.playState?.value == PlayerState.PLAYING
            notifyListeners { onPlayingChanged(playing) }
        }

        binding.videoRewindBtn.setOnClickListener {
            notifyListeners { onRewind() }
        }

        binding.videoPrimaryBtn.setOnClickListener {
            notifyListeners { onPrimaryButtonClick() }
        }
    }

    private fun setupTouch() {
        binding.root.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            // Returning true claims the touch stream from ACTION_DOWN on, so the detector gets the
            // full event sequence it needs to recognise taps.
            true
        }
    }

    /**
     * 按视频宽高比调整 SurfaceView 的布局参数，比例与配置一致时返回 true
     */
    private fun updateAspectRatio(width: Int, height: Int): Boolean {
        // Assumes the surface sits in a ConstraintLayout; the cast throws otherwise.
        val availableDimensions = surfaceView.layoutParams as ConstraintLayout.LayoutParams

        val actualRatio = width.toFloat() / height.toFloat()
        val viewRatio = binding.viewConfig?.aspectRatio ?: 1.3333f
        // Ratios within 1e-3 of the configured one count as equal: the surface fills its parent
        // and true is returned.
        if (abs(viewRatio - actualRatio) < 1e-3) {
            availableDimensions.width = ViewGroup.LayoutParams.MATCH_PARENT
            availableDimensions.height = ViewGroup.LayoutParams.MATCH_PARENT
            return true
        }
        when {
            // Example: 1920x1080 gives about 1.778, wider than the default 1.3333f, so the width
            // matches the parent and the height of 0 is derived from dimensionRatio; a 1080x1920
            // video takes the else branch and its width is derived instead.
            actualRatio > viewRatio -> {
                availableDimensions.width = ViewGroup.LayoutParams.MATCH_PARENT
                availableDimensions.height = 0
                availableDimensions.dimensionRatio = actualRatio.toString()
            }

            else -> {
                availableDimensions.height = ViewGroup.LayoutParams.MATCH_PARENT
                availableDimensions.width = 0
                availableDimensions.dimensionRatio = actualRatio.toString()
            }
        }
        surfaceView.layoutParams = availableDimensions
        return false
    }

    override fun bind(model: PlayerModel, viewConfig: PlayerViewConfig) {
        binding.setModel(model)
        binding.setViewConfig(viewConfig)

        // Drops the observer from any earlier bind first, so repeated binds leave only one
        // observer on playState.
        unbindPlayState?.invoke()
        unbindPlayState = null
        // Observation follows the activity's lifecycle; without an activity no observer is added
        // and the controller gets no play state updates.
        findActivity()?.let { bar ->
            val observer = Observer<PlayerState?> { controller.onPlayStateChanged(it!!) }
            model.playState.observe(bar, observer)
            unbindPlayState = { model.playState.removeObserver(observer) }
        }
        // 更新一下配置信息
        controller.updateViewConfig(viewConfig)
        // Cleared last, after the config update, so a freshly bound view starts from
        // ChangeReason.NOTHING.
        controller.changeReason = ChangeReason.NOTHING
    }

    override fun reset() {
        controller.changeReason = ChangeReason.NOTHING
        // Removes the observer before the model is cleared, so no later playState change reaches
        // the controller.
        unbindPlayState?.invoke()
        unbindPlayState = null
        // 解绑对象
        binding.setModel(null)
        binding.setViewConfig(null)
    }

    /**
     * 设置状态变化的回调
     */
    override fun setStateCallback(callback: PlayerView.StateCallback) {
        // Only one callback is kept; a new one replaces the old.
        this.stateCallback = callback
    }

    private fun createGestureDetector(): GestureDetector = GestureDetector(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
            // Called only after the double-tap timeout has passed, so a double tap does not also
            // toggle the controls.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // A missing config counts as not allowing pass-through, so the view toggles its
                // own controls.
                val allowPassThrough = binding.viewConfig?.allowPassThrough ?: false

                if (allowPassThrough) {  //事件透传给页面处理
                    notifyListeners { onSingleTap() }
                } else {  //事件本身处理
                    controller.toggleControls()
                }
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                // Passes the tap position in the coordinates of the layout root the detector
                // listens on.
                notifyListeners { onDoubleTapAt(e.x, e.y) }
                return true
            }

        }
    )

    /**
     * Calls function on each listener in the order they were added.
     */
    private fun notifyListeners(function: PlayerView.PlayerListener.() -> Unit) {
        listeners.forEach {
            function(it)
        }
    }
}
