package videopost

import service.ServiceLocator
import app.settings.SettingAction
import app.settings.AppSettingService
import app.state.Interceptor2
import kotlinx.coroutines.Deferred

/**
 * Records a post setting action for any successful result. The result itself is handed on
 * unchanged.
 */
object PostCountInterceptor : Interceptor2<VideoPostState, VideoPostEvent> {
    override suspend fun intercept(
        state: VideoPostState?,
        action: VideoPostEvent,
        result: Result<VideoPostState>
    ): Deferred<Result<VideoPostState>>? {
        // A successful post is recorded as a setting action
        if (result.isSuccess) {
            // Runs for both event types, and also when the state did not change or no request was
            // sent.
            ServiceLocator.getService(AppSettingService::class.java).registerAction(SettingAction.Post)
        }
        return super.intercept(state, action, result)
    }
}
