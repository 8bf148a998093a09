/*
 * Records a like with the app setting service when a like action has just succeeded on another
 * user's video, then returns the default interception result.
 */
package app.like

import app.account.AccountManager
import app.settings.AppSettingService
import app.settings.SettingAction
import app.state.Interceptor2
import kotlinx.coroutines.Deferred
import service.ServiceLocator

object LikeCountInterceptor : Interceptor2<VideoLikeState, LikeAction> {
    override suspend fun intercept(
        state: VideoLikeState?,
        action: LikeAction,
        execute: Result<VideoLikeState>
    ): Deferred<Result<VideoLikeState>>? {
        // A null state and no signed-in user give two null ids that compare equal, so nothing is
        // recorded.
        if (execute.isSuccess && state?.creatorId != AccountManager.currentUser()?.realUserId && execute.getOrNull()?.isLiked == true) {
            val appSettingService: AppSettingService =
                ServiceLocator.get(AppSettingService::class.java)
            appSettingService.registerAction(SettingAction.Like)
        }
        return super.intercept(state, action, execute)
    }
}
