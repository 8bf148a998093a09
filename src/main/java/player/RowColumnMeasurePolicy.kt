package player

import android.view.View
import databinding.MmPlayerViewBinding

/**
 * The player widget's controls: the play button follows the model's play state, the cover shows
 * until the video plays, a tap shows or hides the controls, and each change of [changeReason] is
 * reported to the listener.
 */
class RowColumnMeasurePolicy(private val binding: MmPlayerViewBinding) {
    private var onChangeReason: ((ChangeReason) -> Unit)? = null

    var changeReason: ChangeReason = ChangeReason.NOTHING
        set(value) {
            field = value
            onChangeReason?.invoke(value)
        }

    fun setOnChangeReasonListener(listener: (ChangeReason) -> Unit) {
        onChangeReason = listener
    }

    fun onPlayStateChanged(state: PlayerState) {
        binding.videoPlayBtn.isSelected = state == PlayerState.PLAYING
        if (state == PlayerState.PLAYING) binding.videoCoverIv.visibility = View.GONE
    }

    /** A newly bound video starts with its cover and the controls shown. */
    fun updateViewConfig(config: PlayerViewConfig) {
        binding.videoCoverIv.visibility = View.VISIBLE
        setControlsVisible(true)
    }

    fun toggleControls() {
        setControlsVisible(binding.videoPlayBtn.visibility != View.VISIBLE)
    }

    private fun setControlsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.videoPlayBtn.visibility = visibility
        binding.videoRewindBtn.visibility = visibility
        binding.videoPrimaryBtn.visibility = visibility
        binding.videoSeekBar.visibility = visibility
    }
}
