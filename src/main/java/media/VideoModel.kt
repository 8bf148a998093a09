package media

import android.net.Uri

/** A video to play or cache: its address, and a second (audio) address for dual-source playback. */
data class VideoModel(val videoUri: Uri, val secondaryUri: Uri? = null)
