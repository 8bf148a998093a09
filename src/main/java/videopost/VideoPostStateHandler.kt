/*
 * Wires the reducer and both count interceptors into a state handler that gets the same reducer
 * instance from createPerformer; dispatchLogin always performs a post event.
 */
package videopost

import app.state.LikeReducer
import app.state.StateHandler
import app.ui.LoginFlow
import app.ui.ViewModelHost
import kotlinx.coroutines.Deferred

class VideoPostStateHandler : StateHandler<VideoPostEvent, VideoPostState>() {
    val reducer = VideoPostReducer()

    init {
        // The unpost interceptor is added before the post one.
        addInterceptor(UnpostCountInterceptor)
        addInterceptor(PostCountInterceptor)
    }

    override fun createPerformer(): LikeReducer<VideoPostEvent, VideoPostState> {
        return reducer
    }

    fun dispatchLogin(loginContext: LoginFlow, eventHost: ViewModelHost<*>): Deferred<Result<VideoPostState>> {
        return perform(VideoPostEvent.PostEvent(loginContext, eventHost))
    }
}
