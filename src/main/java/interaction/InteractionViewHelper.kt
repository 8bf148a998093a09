package interaction

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.bean.VideoUserInfo

/** Holds the viewer's view of the page's video (like, bookmark, like count) while the page's view lives. */
class InteractionViewHelper {
    var info: VideoUserInfo? = null
        private set

    fun bind(owner: LifecycleOwner, info: VideoUserInfo?) {
        this.info = info
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                this@InteractionViewHelper.info = null
            }
        })
    }
}
