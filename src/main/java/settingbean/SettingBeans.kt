/*
 * Holds plain data classes for remote settings values read with Gson. Every field has a default,
 * so a key missing from the JSON leaves an empty string, zero, an empty list or null. Feedback
 * options nest in FeedbackMapBean, which nests in FeedbackIssue's two lists.
 */
package settingbean

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName

/** Remote-settings beans (keys of common_config), parsed with Gson. */

data class AppealOption(val text: String = "", val code: Int = 0)

data class FeedbackOptionBean(val text: String = "", val id: Int = 0)

data class FeedbackMapBean(val options: List<FeedbackOptionBean> = emptyList(), val title: String = "")

data class FeedbackIssue(
    val reportIssues: List<FeedbackMapBean> = emptyList(),
    val feedbackIssues: List<FeedbackMapBean> = emptyList()
)

data class WatermarkRemovalRules(val url: String = "", val title: String = "", val content: String = "")

data class SocialMedia(
    val name: String = "",
    val url: String = "",
    @SerializedName("icon") val iconUrl: String? = null,
    @Transient val iconDrawable: Drawable? = null
)

data class GenerationEntry(val type: String = "", val name: String = "")

data class VersionIntroBean(
    val title: String = "",
    val items: List<Item> = emptyList(),
    val primaryText: String = "",
    val secondaryText: String = "",
    val buttonStyle: Int = 0,
    val link: String = ""
) {
    data class Item(val title: String = "", val description: String = "")
}
