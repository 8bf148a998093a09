package extras

import android.content.Intent
import android.os.Bundle
import androidx.core.os.BundleCompat
import app.setting.provider.VideoRef

/** The video a page is opened for, carried in its intent's extras. */
object IntentUtils {
    const val VIDEO_REF = "video_ref"

    fun putVideoRef(intent: Intent, ref: VideoRef) {
        intent.putExtra(VIDEO_REF, ref)
    }

    fun getVideoRef(extras: Bundle?): VideoRef? = extras?.let { BundleCompat.getParcelable(it, VIDEO_REF, VideoRef::class.java) }
}
