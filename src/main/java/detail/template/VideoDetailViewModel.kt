/*
 * Holds the state of a video detail screen built from one AgentInfo. Its text fields become
 * LiveData, and its URL, cover and size go into a PlayerModel whose play state is exposed through
 * playState. Its width and height give a clamped aspect ratio, and the nested factory lets a
 * ViewModelProvider create it with that AgentInfo.
 */
package detail.template

import player.PlayInfo
import player.PlayerModel
import player.PlayerState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import app.bean.AgentInfo
import app.paging.StateViewModel

class VideoDetailViewModel(val videoDetail: AgentInfo) : StateViewModel() {

    class VideoDetailViewModelFactory(val args: AgentInfo) : ViewModelProvider.Factory {
        @kotlin.Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a VideoDetailViewModel whatever modelClass is passed, so the unchecked cast
            // holds only when this class is requested.
            return VideoDetailViewModel(args) as T
        }
    }

    /**
     * 视频标题
     */
    val title = MutableLiveData(videoDetail.title)

    /**
     * 视频副标题
     */
    val subtitle = MutableLiveData(videoDetail.subtitle)

    /**
     * 视频作者
     */
    val author = MutableLiveData(videoDetail.author)

    /**
     * Whether the video plays: the play button toggles it.
     */
    val playing = MutableLiveData(false)

    /**
     * 播放信息
     */
    val playInfo = MutableLiveData(
        PlayerModel(
            videoInfo = PlayInfo(
                url = videoDetail.playUrl,
                thumbnailUrl = videoDetail.coverUrl.orEmpty(),
                title = videoDetail.title.orEmpty(),
                width = videoDetail.width ?: 0,
                height = videoDetail.height ?: 0
            )
        )
    )

    /**
     * 播放状态
     */
    val playState: LiveData<MutableLiveData<PlayerState>> = playInfo.map(::playStateOf)

    /**
     * Keeps width/height between 9/16 and 16/9. For example, 3000x1000 gives 3.0, which is cut to
     * about 1.78, while 1000x1000 stays 1; a height of zero or less returns 1.
     */
    fun calcAspectRatio(width: Int, height: Int): Float {
        if (height <= 0) {
            return 1f
        }

        val ratio = width * 1f / height
        val minRatio = 9 / 16f
        val maxRatio = 16 / 9f
        return when {
            ratio > maxRatio -> maxRatio
            ratio < minRatio -> minRatio
            else -> ratio
        }
    }

    /**
     * A missing width or height counts as 0, so a missing height yields 1.
     */
    val aspectRatio: Float get() {
        return calcAspectRatio(videoDetail.width ?: 0, videoDetail.height ?: 0)
    }

    companion object {
        private fun playStateOf(playInfo: PlayerModel): MutableLiveData<PlayerState> {
            return playInfo.playState
        }
    }
}
