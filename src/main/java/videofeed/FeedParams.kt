package videofeed

import android.os.Parcelable
import app.bean.FolderInfo
import params.FeedType
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Feed 参数。
 */
@Parcelize
class FeedParams(
    @SerializedName("folderInfo")
    val folderInfo: FolderInfo? = null,
    @SerializedName("feedType")
    val feedType: String? = if (folderInfo != null) FeedType.FolderDetail.type else null,
    @SerializedName("filterType")
    val filterType: Int? = null
) : Parcelable {
    /** 文件夹名称 */
    val folderName: String
        get() = folderInfo?.dirInfo?.folderIdValue ?: ""
}
