package playback

import app.detail.item.VideoDetailItemFragment

/** The detail page's playback: started when the page shows, reset, and told when a video starts. */
interface PlaybackBinder {
    interface Host {
        fun VideoDetailItemFragment.registerPlayback()

        fun onPlayStarted()

        fun resetPlayback()
    }
}
