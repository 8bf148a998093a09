package binder

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.video.actionbutton.VideoTag
import com.google.android.flexbox.FlexboxLayout

/** The detail page's video tags: a chip per tag in the tag container (app.video.actionbutton.VideoTagViewDelegate). */
interface VideoTagBinder {
    /** The tags of the video shown. */
    interface Model {
        val tags: LiveData<List<VideoTag>>
    }

    interface Host {
        fun Fragment.bindVideoTags(model: Model, videoTagContainer: FlexboxLayout)
    }
}
