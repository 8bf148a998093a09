package like

import app.like.LikeAction
import app.like.LikeCountInterceptor
import app.like.VideoLikeReducer
import app.like.VideoLikeState
import app.state.LikeReducer
import app.state.StateHandler
import app.ui.LoginFlow
import app.ui.ViewModelHost
import kotlinx.coroutines.Deferred

/**
 * A video's like state, shared like the favourite state (FavoriteStateStore): [observe] binds the
 * item's live data, [like] / [unlike] show the new state at once and roll back if the server refuses.
 */
class LikeHelper : StateHandler<LikeAction, VideoLikeState>() {

    init {
        addInterceptor(LikeCountInterceptor)
    }

    private val performer: LikeReducer<LikeAction, VideoLikeState> = VideoLikeReducer()

    override fun createPerformer(): LikeReducer<LikeAction, VideoLikeState> = performer

    fun like(loginContext: LoginFlow, eventHost: ViewModelHost<*>): Deferred<Result<VideoLikeState>> =
        perform(LikeAction.Like(loginContext, eventHost))

    fun unlike(loginContext: LoginFlow, eventHost: ViewModelHost<*>): Deferred<Result<VideoLikeState>> =
        perform(LikeAction.Unlike(loginContext, eventHost))
}
