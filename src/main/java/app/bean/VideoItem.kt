package app.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A video of the feeds and the detail page. [id] is also the cursor the featured feed pages by: the
 * next page starts after the video with this id.
 */
@Parcelize
data class VideoItem(
    val videoId: String = "",
    val id: String = "",
    val name: String = "",
    /** The creation the video came from; cleared when its free trial ends. */
    var agentInfo: AgentInfo? = null,
    val entityType: EntityType = EntityType.VIDEO,
    /** The video's processing states, the current one first. */
    val videoStats: List<VideoStat>? = null,
    /** The agent template the video shows, on the agent tab's cards. */
    val template: AgentInfo? = null,
    /** Where the video plays from, and how often it was played. */
    val video: VideoInfo? = null,
    /** The signed-in user's view of the video (absent when the feed was fetched without a user). */
    val videoInfo: VideoUserInfo? = null,
    val mediaType: MediaType = MediaType.VIDEO,
    /** The images of an image item, each as an item of its own. */
    val videoList: List<VideoItem>? = null,
    /** False once the video can no longer be shown (the detail pager leaves it out). */
    val isAvailable: Boolean = true,
    /** In a folder's page: the folder entry that holds this video (removing it takes the video out of the folder). */
    val assetId: String? = null,
    /** When the video was created, in milliseconds (the asset grid groups by its date). */
    val createTime: Long = 0L,
    /** The video's tags, shown under the detail page's top bar. */
    val tags: List<VideoTagBean>? = null,
) : Parcelable {
    /** The id the asset requests name this item by: its folder entry in a folder's page, else its own id. */
    val itemId: String
        get() = assetId ?: id
}

/** Whether an item is a video or an image. */
enum class MediaType { VIDEO, IMAGE }

/** Whether the user bookmarked ([favored]) and likes the video, and its like count. */
@Parcelize
data class VideoUserInfo(
    val videoId: String = "",
    val favored: Boolean = false,
    val liked: Boolean = false,
    val likeCount: Long = 0L,
) : Parcelable

/** A video's stream addresses (tried in this order), its play count and, for an image, its picture. */
@Parcelize
data class VideoInfo(
    val primaryUrl: String = "",
    val secondaryUrl: String = "",
    val fallbackUrl: String = "",
    val playCount: Long? = null,
    /** Where the video downloads from, when the feed gave it. */
    val urls: VideoURLsBean? = null,
    /** 1 once the video is posted (shown in the owner's posts and the feeds). */
    val postStatus: Int? = null,
    /** An image item's picture: its address and its file key (the more menu's "use as" creates from it). */
    val imageUrl: String = "",
    val imageKey: String = "",
) : Parcelable

/** What a feed entry is, as reported in its events. */
enum class EntityType(val value: String) {
    @SerializedName("video")
    VIDEO("video"),

    @SerializedName("template")
    TEMPLATE("template"),

    /** A type this version of the app cannot show (the detail page says so). */
    @SerializedName("not_supported")
    NOT_SUPPORTED("not_supported"),
}

/** One processing state of a video: [level] 1 generating, 2 queued, 3 trial expired. */
@Parcelize
data class VideoStat(val level: Int? = null) : Parcelable
