/*
 * Gson response holding a created folder's ID, which folderIdValue returns as is.
 */
package app.bean

import com.google.gson.annotations.SerializedName

@Suppress("PropertyName")
data class CreateFolderResp(
    @SerializedName("folderID")
    val folderID: String = "",
) {
    val folderIdValue: String get() = folderID
}
