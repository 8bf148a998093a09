package playbackdelegate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.detail.item.VideoDetailItemFragment
import playback.PlaybackBinder

/**
 * The detail page's playback: the page counts as visible while its view is resumed (the pager
 * resumes only the page on screen), and becoming visible hands the page its player model again, so
 * it plays; [resetPlayback] takes the video back to its start.
 */
class PlaybackDelegate : PlaybackBinder.Host {
    private var fragment: VideoDetailItemFragment? = null

    /** Whether the current model started playing since it was handed to the page. */
    var started = false
        private set

    override fun VideoDetailItemFragment.registerPlayback() {
        fragment = this
        val model = viewModel
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    model.isPageVisible.value = true
                    model.playerModel.value?.let { model.playerModel.value = it }
                }
                Lifecycle.Event.ON_PAUSE -> model.isPageVisible.value = false
                Lifecycle.Event.ON_DESTROY -> fragment = null
                else -> Unit
            }
        })
    }

    override fun onPlayStarted() {
        started = true
    }

    override fun resetPlayback() {
        started = false
        fragment?.playerControls?.player?.seekTo(0)
    }
}
