package videopost

import service.ServiceLocator
import app.settings.SettingAction
import app.settings.AppSettingService
import app.state.Interceptor2
import kotlinx.coroutines.Deferred

/**
 * Records a post setting action for a successful post of a video that was not posted. The result
 * itself is handed on unchanged.
 */
object PostCountInterceptor : Interceptor2<VideoPostState, VideoPostEvent> {
    override suspend fun intercept(
        state: VideoPostState?,
        action: VideoPostEvent,
        result: Result<VideoPostState>
    ): Deferred<Result<VideoPostState>>? {
        // A successful post is recorded as a setting action
        // An unpost, or a post of a video already posted, is not recorded.
        if (result.isSuccess && state?.isPost == false && result.getOrNull()?.isPost == true) {
            ServiceLocator.getService(AppSettingService::class.java).registerAction(SettingAction.Post)
        }
        return super.intercept(state, action, result)
    }
}
