package app.generation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How an entry outside the creator asks for a creation: the [createType], an optional reference
 * [image], the id of the work it starts from ([sourceId]), the [extras] (model, prompts) and the
 * agent template a create link names ([templateID]).
 */
@Parcelize
data class CreateParam2(
    val createType: CreateType,
    val image: ImageData? = null,
    val sourceId: String? = null,
    val extras: CreationExtras? = null,
    val templateID: String? = null,
) : Parcelable
