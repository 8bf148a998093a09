/*
 * Serves favorite fetch and refresh requests for videos. Each public method wraps its login flow
 * and view model host in a FavoriteRequest variant and passes it to the inherited perform or
 * performBatch, which return Deferred results. Two interceptors are registered in init, and one
 * VideoFavoriteReducer serves as the performer.
 */
package app.favorite

import app.handler.DialogItemHandler
import app.handler.TrackingItemHandler
import app.state.StateHandler
import app.state.LikeReducer
import app.ui.LoginFlow
import app.ui.ViewModelHost
import kotlinx.coroutines.Deferred

class FavoriteStateStore : StateHandler<FavoriteRequest, VideoFavoriteState>() {

    init {
        addInterceptor(DialogItemHandler)
        addInterceptor(TrackingItemHandler)
    }

    /**
     * Built once per store, so createPerformer returns the same reducer instance on every call.
     */
    private val performer: LikeReducer<FavoriteRequest, VideoFavoriteState> = VideoFavoriteReducer()

    override fun createPerformer(): LikeReducer<FavoriteRequest, VideoFavoriteState> = performer

    fun fetchFavorite(
        loginContext: LoginFlow,
        eventHost: ViewModelHost<*>,
    ): Deferred<Result<VideoFavoriteState>> = perform(
        input = FavoriteRequest.FetchRequest(
            loginContext = loginContext,
            eventHost = eventHost,
        )
    )

    /**
     * Takes the same fetch request as fetchFavorite, but goes through performBatch and yields a
     * list of states.
     */
    fun fetchFavoriteList(
        loginContext: LoginFlow,
        eventHost: ViewModelHost<*>,
    ): Deferred<Result<List<VideoFavoriteState>>> = performBatch(
        input = FavoriteRequest.FetchRequest(
            loginContext = loginContext,
            eventHost = eventHost,
        )
    )

    /**
     * Uses the RefreshRequest variant instead of FetchRequest, and otherwise matches
     * fetchFavorite.
     */
    fun refreshFavorite(
        loginContext: LoginFlow,
        eventHost: ViewModelHost<*>,
    ): Deferred<Result<VideoFavoriteState>> = perform(
        input = FavoriteRequest.RefreshRequest(
            loginContext = loginContext,
            eventHost = eventHost
        )
    )

    fun refreshFavoriteList(
        loginContext: LoginFlow,
        eventHost: ViewModelHost<*>,
    ): Deferred<Result<List<VideoFavoriteState>>> = performBatch(
        input = FavoriteRequest.RefreshRequest(
            loginContext = loginContext,
            eventHost = eventHost
        )
    )

}
