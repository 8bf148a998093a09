/*
 * Holds one generation template as Gson reads it from JSON, and as a Parcelable it can be passed
 * between Android components; every field except enableOptimization may be null.
 */
package app.generation

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Each SerializedName fixes the JSON key, so renaming a property does not change what Gson reads.
 */
@Parcelize
data class TemplateInfo(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("prompt")
    val prompt: String? = null,
    @SerializedName("videoModelId")
    val videoModelId: String? = null,
    @SerializedName("enableOptimization")
    val enableOptimization: Boolean = false,
    @SerializedName("templatePoster")
    val templatePoster: String? = null,
    @SerializedName("templateVideo")
    val templateVideo: String? = null,
    @SerializedName("dimensionRatio")
    val dimensionRatio: String? = null
) : Parcelable
