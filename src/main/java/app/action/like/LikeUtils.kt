/*
 * Likes or unlikes a video after a callback-based login check, bridged into a suspension, reports
 * logged in; the request then runs on a background dispatcher.
 */
package app.action.like

import coroutine.backgroundDispatcher
import app.ui.LoginConfig
import app.ui.LoginFlow
import com.pelneren.moss.common.util.runSafely
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * 点赞工具
 */
object LikeUtils {

    /**
     * 点赞/取消点赞
     */
    suspend fun likeVideo(loginCheck: LoginFlow, videoID: String, toLike: Boolean): Boolean{
        return if(suspendCancellableCoroutine<Boolean> {
            loginCheck.checkLogin(config = LoginConfig("like")) { loggedIn ->
                if (it.isActive) it.resume(loggedIn)
            }
        }){
            withContext(backgroundDispatcher()){
                runSafely {
                    LikeVideoTask.sendLike(videoID, toLike)
                } ?: false
            }

        } else {
            false
        }
    }




}
