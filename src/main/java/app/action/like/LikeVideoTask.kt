/*
 * Sends one video like or unlike to the server as a JSON POST and posts a VideoLikeEvent on the
 * default EventBus only when the response reports success.
 */
package app.action.like

import app.common.util.JsonUtils
import app.video.event.VideoLikeEvent
import network.manager.NetworkManager
import org.greenrobot.eventbus.EventBus

class LikeVideoTask {

    companion object {

        /**
         * 是否成功
         */
        fun sendLike(videoID: String, toLike: Boolean): Boolean{
            val api = "/v3/api/multimodal/video/like"

            val bodyParams = JsonUtils.jsonObjectOf(
                "videoID" to videoID,
                "type" to if (toLike) 1 else 0
            )

            val result = NetworkManager.postJson<Any>(api, bodyParams)

            // A null result counts as failure.
            return if (result?.isSuccess == true){
                EventBus.getDefault().post(VideoLikeEvent(videoID, toLike))
                true
            } else {
                false
            }
        }
    }
}
