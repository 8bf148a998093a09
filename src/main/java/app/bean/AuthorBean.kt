/*
 * Parcelable author record parsed by Gson from the userID, name and avatar keys, each defaulting
 * to an empty string.
 */
package app.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Suppress("PropertyName")
@Parcelize
data class AuthorBean(
    @SerializedName("userID")
    val userID: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("avatar")
    val avatar: String = "",
): Parcelable
