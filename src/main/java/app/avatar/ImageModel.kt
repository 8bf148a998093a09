/*
 * Holds avatar image URLs in four sizes, read from the JSON keys small, medium, large and oversize
 * through Gson names, and passed between components as a Parcelable. Every constructor default is
 * an empty string.
 */
package app.avatar

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageModel(
    @SerializedName("small")
    private val avatarSmall: String = "",
    @SerializedName("medium")
    private val avatarMedium: String = "",
    @SerializedName("large")
    private val avatarLarge: String = "",
    @SerializedName("oversize")
    private val avatarOversize: String = "",
) : Parcelable {
    /**
     * The properties are private, so these getters are how callers read them; each returns the
     * stored URL unchanged, which may be empty.
     */
    fun getMediumUrl() = avatarMedium
    fun getLargeUrl() = avatarLarge
    fun getOversizeUrl() = avatarOversize
    fun getSmallUrl() = avatarSmall
}
