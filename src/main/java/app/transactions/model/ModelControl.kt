package app.transactions.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every constructor parameter has a default, so Gson leaves absent keys at these values, and
 * option lists stay null rather than empty.
 */
@Parcelize
data class ModelControl(
    @SerializedName("modelId")
    val modelId: String? = null,
    @SerializedName("videoCost")
    val videoCost: Int = 0,
    /** 是否是会员 */
    @SerializedName("isMember")
    val isMember: Boolean = false,
    /** 免费次数 */
    @SerializedName("freeCount")
    val freeCount: Int = 0,
    /** 免费次数文本 */
    @SerializedName("freeTrialLabel")
    val freeTrialLabel: String? = null,
    /** List of available durations */
    @SerializedName("durations")
    val durations: List<ModelOption>? = null,

    /** List of available resolutions */
    @SerializedName("resolutions")
    val resolutions: List<ModelOption>? = null,

    /** List of available aspect ratios */
    @SerializedName("aspectRatios")
    val aspectRatios: List<ModelOption>? = null,

    /** List of available generation modes */
    @SerializedName("modes")
    val modes: List<ModelOption>? = null,

    @SerializedName("videoCosts")
    val videoCosts: List<VideoCost>? = null,

    @SerializedName("supportFrame")
    val supportFrame: Boolean = false
) : Parcelable {
    // Helper methods
    fun findDurationValue(valueStr: String) =
        durations?.firstOrNull { it.value?.toString() == valueStr }?.id

    /**
     * Like the other finders, this returns the first matching option's id, or null when the list
     * is null or nothing matches, so duplicates resolve to the earliest entry.
     */
    fun findResolutionValue(valueStr: String) =
        resolutions?.firstOrNull { it.value?.toString() == valueStr }?.id

    // Aspect ratios are matched on their ratio text rather than the value
    fun findAspectRatioValue(valueStr: String) =
        aspectRatios?.firstOrNull { it.ratio == valueStr }?.id

    fun findModeValue(valueStr: String) =
        modes?.firstOrNull { it.value?.toString() == valueStr }?.id

}

/**
 * One choice of a model setting: its [id] (the value sent with a creation), the [value] and
 * [text] it shows, its [ratio] for aspect ratios, whether it is the [isDefault] one and whether it
 * is [disabled] (needs an upgrade).
 */
@Parcelize
data class ModelOption(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("value") val value: Long? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("ratio") val ratio: String? = null,
    @SerializedName("isDefault") val isDefault: Boolean? = null,
    @SerializedName("disabled") val disabled: Boolean? = null,
) : Parcelable

/** What a creation of [duration] seconds costs ([cost] points). */
@Parcelize
data class VideoCost(
    @SerializedName("duration") val duration: Long? = null,
    @SerializedName("cost") val cost: Int = 0,
) : Parcelable
