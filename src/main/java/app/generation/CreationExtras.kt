package app.generation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the create page gets besides its [CreateParam]: a reference image still to be applied once
 * the page is ready, and the prompt and negative prompt to fill in; a create link's
 * [activityTag] and model ([groupId]).
 */
@Parcelize
data class CreationExtras(
    var referenceImage: PendingReferImage? = null,
    val prompt: String? = null,
    val negativePrompt: String? = null,
    val modelId: String? = null,
    val extra: String? = null,
    val activityTag: String? = null,
    val groupId: String? = null,
) : Parcelable
