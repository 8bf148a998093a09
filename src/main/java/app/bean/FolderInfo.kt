package app.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** One folder of the user's assets, as the folder list returns it. */
@Parcelize
data class FolderInfo(
    @SerializedName("dirInfo")
    val dirInfo: DirInfo? = null,
    /** In a folder's page: the video this entry holds. */
    @SerializedName("asset")
    val asset: VideoItem? = null,
) : Parcelable {
    val folderIdValue: String get() = dirInfo?.folderIdValue.orEmpty()
}
