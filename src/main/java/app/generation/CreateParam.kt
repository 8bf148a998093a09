package app.generation

import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.pelneren.moss.business.creator.api.bean.CreateTypeAdapter
import kotlinx.parcelize.Parcelize

/**
 * The create page's parameters, handed to the page on start and kept as a draft (JSON): the
 * [createType], the reference images, prompt, model and settings, the work it starts from
 * ([sourceId]) or the agent template ([templateId]), and the [timelineId] of the entry that opened
 * the page.
 */
@Parcelize
data class CreateParam(
    @SerializedName("type")
    @JsonAdapter(CreateTypeAdapter::class)
    val createType: CreateType,
    @SerializedName("image")
    var referenceImages: List<ImageData>? = null,
    @SerializedName("prompt")
    val prompt: String? = null,
    @SerializedName("model_id")
    val modelId: String? = null,
    @SerializedName("task_status")
    val taskStatus: Boolean = true,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("setting_option")
    val settingOption: SettingOption? = null,
    @SerializedName("source_id")
    val sourceId: String? = null,
    @SerializedName("template_id")
    val templateId: String? = null,
    @SerializedName("timeline_id")
    val timelineId: String? = null,
    @SerializedName("image_meta")
    val imageMeta: ImageMeta? = null,
    @SerializedName("image_extra")
    val imageExtra: CreationExtras? = null,
    /** The agent template the page was opened with, as JSON ([TemplateInfoParser]). */
    @SerializedName("template_info")
    val templateInfoJson: String? = null,
) : Parcelable {
    companion object {
        /** The parameters of a fresh I2V creation with nothing filled in. */
        fun empty(): CreateParam = CreateParam(createType = CreateType.I2V)
    }
}

/** The shape of the work a creation starts from ([aspectRatio], e.g. "16:9"). */
@Parcelize
data class ImageMeta(
    @SerializedName("aspect_ratio")
    val aspectRatio: String? = null,
) : Parcelable
