/*
 * Parcelable Gson model of a folder entry whose nullable text fields get non-null accessors that
 * turn null into an empty string.
 */
package app.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Suppress("PropertyName")
@Parcelize
data class DirInfo(
    @SerializedName("folderID")
    val folderID: String? = null,
    @SerializedName("dirName")
    var dirName: String? = null,
    @SerializedName("fileCount")
    val fileCount: Int = 0,
    @SerializedName("updateTime")
    val updateTime: Long = 0L,
    @SerializedName("coverURL")
    val coverURL: String? = null,
    @SerializedName("isPing")
    val isPing: Boolean = false,
) : Parcelable {
    /**
     * A null or absent folderID yields an empty string.
     */
    val folderIdValue: String get() = folderID ?: ""
    /**
     * Reads the mutable dirName on each call, so later assignments show here.
     */
    val dirNameValue: String get() = dirName ?: ""
    val fileCountValue: Int get() = fileCount
    val coverImageUrl: String get() = coverURL ?: ""
}
