/*
 * Parcelable, Gson-serialized optional numeric generation settings; each stays null when unset and
 * serializes under its own field name.
 */
package app.generation

import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Parcelize
data class SettingOption(
    @SerializedName("durations")
    val durations: Long? = null,
    @SerializedName("resolutions")
    val resolutions: Long? = null,
    @SerializedName("modes")
    val modes: Long? = null,
    @SerializedName("aspectRatios")
    val aspectRatios: Long? = null
) : Parcelable
