package playback

import app.bean.VideoItem
import feed.util.resolveVideoUrl
import player.PlayInfo
import player.PlayerModel

/** Builds the player model of a feed video: its stream address, cover, title and size. */
object PlayerModelFactory {
    fun create(item: VideoItem): PlayerModel {
        val info = item.template ?: item.agentInfo
        return PlayerModel(
            PlayInfo(
                url = item.resolveVideoUrl() ?: "",
                thumbnailUrl = info?.coverUrl ?: "",
                title = info?.title ?: "",
                width = info?.width ?: 0,
                height = info?.height ?: 0,
            )
        )
    }
}
