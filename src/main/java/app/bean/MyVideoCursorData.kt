package app.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of the user's own videos; [warmable] says the server has creations in progress worth
 * preparing the create flow for.
 */
data class MyVideoCursorData(
    @SerializedName("items")
    val items: List<VideoItem>? = null,
    @SerializedName("hasMore")
    val hasMore: Boolean = false,
    @SerializedName("warmable")
    val warmable: Boolean = false,
)
