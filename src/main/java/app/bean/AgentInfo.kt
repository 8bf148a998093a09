package app.bean

import android.os.Parcelable
import app.generation.ImageData
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A creation (work or task) as the server describes it: what it was made from (type code, model,
 * prompt, reference images and settings), who made it, and the task and template it belongs to.
 * A re-creation starts from it.
 */
@Parcelize
data class AgentInfo(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("task_id")
    val taskId: String = "",
    @SerializedName("type")
    val typeCode: Int = 0,
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("model_id")
    val modelId: String? = null,
    @SerializedName("prompt")
    val prompt: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("images")
    val imageItems: List<ImageData> = emptyList(),
    @SerializedName("image_index")
    val imageIndex: Int? = null,
    @SerializedName("is_private")
    val isPrivate: Boolean = false,
    @SerializedName("duration")
    val duration: Long? = null,
    @SerializedName("resolution")
    val resolution: Long? = null,
    @SerializedName("aspect_ratio")
    val aspectRatio: String? = null,
    @SerializedName("source_id")
    val sourceId: String? = null,
    @SerializedName("template_id")
    val templateId: String? = null,
    @SerializedName("template_name")
    val templateName: String? = null,
    @SerializedName("asset_id")
    val assetId: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("cover_url")
    val coverUrl: String? = null,
    @SerializedName("is_hidden")
    val isHidden: Boolean = false,
    @SerializedName("play_count")
    val playCount: Long? = null,
    @SerializedName("width")
    val width: Int? = null,
    @SerializedName("height")
    val height: Int? = null,
    @SerializedName("task_type")
    val taskType: Int = 0,
    @SerializedName("status")
    val status: Int = 0,
    /** A template's card: its subtitle, author, the video it plays and the entity it makes. */
    @SerializedName("subtitle")
    val subtitle: String? = null,
    @SerializedName("author")
    val author: String? = null,
    @SerializedName("play_url")
    val playUrl: String = "",
    @SerializedName("entity_id")
    val entityId: String? = null,
) : Parcelable {
    /** A task is finished once its status leaves 0 (processing), whether it succeeded or failed. */
    fun isFinished(): Boolean = status != 0

    /** A work with no id cannot be re-created. */
    fun isInvalid(): Boolean = id.isBlank()

    /** The server's type code of the work. */
    fun assetType(): Int = typeCode
}
