package app.creator.request

import app.generation.CreateType
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.pelneren.moss.business.creator.api.bean.CreateTypeAdapter
import motion.CreateMotionTemplateItem
import motion.MotionItem

/** The create page's finishCreate call: the [type] of the creation it submitted. */
data class FinishCreateReq(
    @SerializedName("type") @JsonAdapter(CreateTypeAdapter::class) val type: CreateType? = null,
)

/** The create page's initFinished call: the [type] it shows and whether it is still [loading]. */
data class CreatePageInitFinishReq(
    @SerializedName("type") @JsonAdapter(CreateTypeAdapter::class) val type: CreateType? = null,
    @SerializedName("loading") val loading: Boolean? = null,
)

/** The create page's freeTrialExpired call, with the [message] to show. */
data class FreeTrialExpiredReq(
    @SerializedName("message") val message: String? = null,
)

/**
 * The camera setting the page asks the camera panel for, and the panel hands back: free motions
 * (type "free_selection") or a motion template (type "shots").
 */
data class CameraOption(
    @SerializedName("type") val type: String? = null,
    @SerializedName("motions") val motions: List<MotionItem>? = null,
    @SerializedName("template_id") val templateId: String? = null,
) {
    fun withMotions(motions: List<MotionItem>) = CameraOption("free_selection", motions)

    fun withMotionTemplate(item: CreateMotionTemplateItem?) = CameraOption("shots", templateId = item?.key)
}
