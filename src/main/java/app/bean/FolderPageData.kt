package app.bean

import com.google.gson.annotations.SerializedName

/** One page of the folder cursor: the folders and whether more follow. */
data class FolderPageData(
    @SerializedName("folders")
    val folders: List<FolderInfo>? = null,
    @SerializedName("hasMore")
    val hasMore: Boolean = false,
)
